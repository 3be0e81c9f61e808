package androidx.activity;

import kotlin.jvm.functions.Function0;

/**
 * Reports the activity as fully drawn when invoked.
 */
final public class ReportFullyDrawnAction implements Function0 {
    /**
     * The activity to report on.
     */
    public final ComponentActivity activity;

    /**
     * Constructor
     *
     * @param activity component
     */
    public ReportFullyDrawnAction(ComponentActivity activity) {
        this.activity=activity;
    }

    /**
     * Reports the activity as fully drawn.
     */
    @Override
    public final Object invoke() {
        // Each call reports again; nothing here prevents repeats.
        activity.reportFullyDrawn();
        // Always returns null; Function0 needs a result, but this action has none.
        return null;
    }
}
