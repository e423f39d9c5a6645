/*
 * Supplies a value on demand, chosen by the id given at construction: invoke switches on it and
 * returns a static factory result, a new holder object, a looked-up name or the current time. Ids
 * 0 to 28 each have their own case, and every other id, negative or larger, takes the default
 * branch. No state is kept between calls, so each invoke rebuilds or recomputes its value.
 */
package unnamed;

import com.m57.hermescontrol.KanbanScreen;
import com.m57.hermescontrol.KeysScreen;
import com.m57.hermescontrol.LandingScreen;
import com.m57.hermescontrol.data.model.KanbanBoardResponse;
import com.m57.hermescontrol.data.model.KanbanBoardsResponse;
import com.m57.hermescontrol.data.model.KanbanColumn;
import com.m57.hermescontrol.data.model.KanbanProfilesResponse;
import com.m57.hermescontrol.data.model.KanbanProjectsResponse;
import com.m57.hermescontrol.data.model.KanbanRunInspection;
import com.m57.hermescontrol.data.model.KanbanTaskDetailResponse;
import com.m57.hermescontrol.data.model.KanbanTaskFull;
import com.m57.hermescontrol.data.model.LatestDescendantResponse;
import com.m57.hermescontrol.data.model.LearningGraphResponse;

public final class ProviderSwitch implements ClickAction {
    /**
     * Selects the branch in invoke; being final, one instance always yields the same kind of
     * value.
     */
    public final int id;

    public ProviderSwitch(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                return KanbanBoardResponse.b();
            case 1:
                return KanbanBoardsResponse.a();
            case 2:
                return KanbanColumn.a();
            case 3:
                // Reads the lazily initialised value on each call and casts it to b54 before
                // returning it.
                return (b54) Stores.lazyInstance.getValue();
            case 4:
                return new ListItem(Config.INSTANCE, 0);
            case 5:
                return Utils.stateOf(null);
            case 6:
                return KanbanProfilesResponse.a();
            case 7:
                return KanbanProjectsResponse.a();
            case 8:
                return AppHelper.INSTANCE.create();
            case 9:
                return KanbanRunInspection.a();
            case 10:
                // Whole seconds since the Unix epoch, truncated by integer division:
                // 1,700,000,000,999 ms becomes 1,700,000,000.
                return Long.valueOf(System.currentTimeMillis() / 1000);
            case 11:
                return KanbanScreen.a();
            case 12:
                return KanbanTaskDetailResponse.c();
            case 13:
                return KanbanTaskDetailResponse.a();
            case 14:
                return KanbanTaskDetailResponse.e();
            case 15:
                return KanbanTaskDetailResponse.b();
            case 16:
                return KanbanTaskDetailResponse.d();
            case 17:
                return KanbanTaskFull.a();
            case 18:
                // Ids 18 and 19 both build a new ValueHolder, so each call returns a distinct
                // instance.
                return new ValueHolder();
            case 19:
                return new ValueHolder();
            case 20:
                {
                    Object name;
                    try {
                        AppHolder holder = AppHolder.INSTANCE;
                        name = AppHolder.current().state.name;
                    } catch (Throwable v14) {
                        // Any Throwable from the lookup is captured here instead of propagating,
                        // and the next line maps it to the fallback name.
                        name = new Failure(v14);
                    }
                    // Falls back to "default" when the lookup failed
                    return (String) (name instanceof Failure ? "default" : name);
                }
            case 21:
                return KeysScreen.a();
            case 22:
                return LandingScreen.a();
            case 23:
                return LatestDescendantResponse.a();
            case 24:
                return new IntBox(3);
            case 25:
                // Cases 25 and 26 both start at (0, 0); case 26 also passes AppHelper.SECONDARY.
                return new LoadingResult(0, 0);
            case 26:
                {
                    AppHelper helper = AppHelper.SECONDARY;
                    return new LoadingResult(0, 0, helper);
                }
            case 27:
                return LearningGraphResponse.c();
            case 28:
                return LearningGraphResponse.a();
            // Also reached by any id outside 0 to 28, so an unexpected id falls through to this
            // factory rather than failing.
            default:
                return LearningGraphResponse.b();
        }
    }
}
