package unnamed;

import com.m57.hermescontrol.data.model.CronJob;

import online.turkservis.aiturk.mobil.R;

/**
 * Kind 0 shows the delete confirmation message with the job name. Any other kind shows just the
 * name in the title style.
 */
public final class CronJobDeleteLambda implements SuspendFunction2 {
    public final int kind;
    public final CronJob job;

    public CronJobDeleteLambda(CronJob cronJob, int i) {
        this.kind = i;
        this.job = cronJob;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int kind = this.kind;
        UnitValue unit = UnitValue.INSTANCE;
        CronJob cronJob = this.job;
        switch (kind) {
            case 0:
                ComposerHandle composer = (ComposerHandle) obj;
                int changed = ((Integer) obj2).intValue();
                // When shouldRender is false, the group is skipped with skipToEnd instead of
                // emitting text.
                if (composer.shouldRender(changed & 1, (changed & 3) != 2)) {
                    TextComposable.text(StringResolver.resolve(R.string.cron_delete_message, new Object[]{cronJob.getName()}, composer), null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToEnd();
                }
                return unit;
            default:
                ComposerHandle composer2 = (ComposerHandle) obj;
                int changed2 = ((Integer) obj2).intValue();
                // Same skip rule as kind 0, read from this call's own flags.
                if (composer2.shouldRender(changed2 & 1, (changed2 & 3) != 2)) {
                    TextComposable.text(cronJob.getName(), null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, ((TextStyles) composer2.readLocal(TypographyKey.LOCAL)).titleStyle, composer2, 0, 0, 131070);
                } else {
                    composer2.skipToEnd();
                }
                return unit;
        }
    }
}
