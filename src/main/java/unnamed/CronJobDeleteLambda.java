/*
 * Renders one of two texts for a cron job through a composer. Kind 0 shows the localized delete
 * confirmation, with the job name as its format argument. Any other kind shows the name alone, in
 * the title-medium style of the current typography.
 */
package unnamed;

import com.m57.hermescontrol.data.model.CronJob;

import androidx.compose.material3.Typography;
import androidx.compose.material3.TypographyKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.res.StringResources_androidKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import online.turkservis.aiturk.mobil.R;

public final class CronJobDeleteLambda implements Function2 {
    public final int kind;
    public final CronJob job;

    public CronJobDeleteLambda(CronJob cronJob, int i) {
        this.kind = i;
        this.job = cronJob;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        CronJob cronJob = this.job;
        switch (kind) {
            case 0:
                Composer composer = (Composer) obj;
                int changed = ((Integer) obj2).intValue();
                // The body runs only when shouldExecute allows it. shouldExecute is given whether
                // the low two flag bits differ from 2, plus bit 0; for changed = 2 that is false
                // and 0. Otherwise skipToGroupEnd skips this group.
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    PlainTextKt.PlainText(StringResources_androidKt.stringResource(R.string.cron_delete_message, new Object[]{cronJob.getName()}, composer, 0), null, composer, 0);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            default:
                Composer composer2 = (Composer) obj;
                int changed2 = ((Integer) obj2).intValue();
                if (composer2.shouldExecute((changed2 & 3) != 2, changed2 & 1)) {
                    // The style comes from composer.consume of the LocalTypography composition
                    // local, so it follows the nearest typography provided to this composition.
                    PlainTextKt.PlainText(cronJob.getName(), composer2.consume(TypographyKt.getLocalTypography()).getTitleMedium(), composer2, 0);
                } else {
                    composer2.skipToGroupEnd();
                }
                return unit;
        }
    }
}
