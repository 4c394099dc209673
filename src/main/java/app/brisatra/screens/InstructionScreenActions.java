/*
 * Stores the navigation callbacks of a document model picker and answers, from the global app
 * configuration, whether the picker's instruction screen is shown.
 */
package app.brisatra.screens;

import com.brisatra.core.BrisatraData;
import com.brisatra.core.pub.instructionScreens.InstructionScreen;
import com.brisatra.core.pub.instructionScreens.InstructionScreenId;
import com.brisatra.core.pub.instructionScreens.InstructionType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

/**
 * Optional callbacks for the model picker's next step, chosen by the picked model's MRZ and sides,
 * and for help.
 */
public final class InstructionScreenActions extends ClearableViewModel {
    // region Fields

    @Nullable
    public final Function0<Unit> onOneSidedMrzModel;
    @Nullable
    public final Function0<Unit> onTwoSidedMrzModel;
    @Nullable
    public final Function0<Unit> onTwoSidedModelWithoutMrz;
    @Nullable
    public final Function0<Unit> onOtherModel;
    /**
     * Runs when the picker closes without a model chosen, as the name suggests; the class itself
     * never calls any callback.
     */
    @Nullable
    public final Function0<Unit> onNoModelPicked;
    @Nullable
    public final Function0<Unit> onHelp;

    // endregion

    // region Initialization

    public InstructionScreenActions(@Nullable Function0<Unit> onOneSidedMrzModel, @Nullable Function0<Unit> onTwoSidedMrzModel, @Nullable Function0<Unit> onTwoSidedModelWithoutMrz, @Nullable Function0<Unit> onOtherModel, @Nullable Function0<Unit> onNoModelPicked, @Nullable Function0<Unit> onHelp) {
        // Each callback is stored as given, and a null one means that outcome has no action, so
        // callers must check before invoking.
        this.onOneSidedMrzModel = onOneSidedMrzModel;
        this.onTwoSidedMrzModel = onTwoSidedMrzModel;
        this.onTwoSidedModelWithoutMrz = onTwoSidedModelWithoutMrz;
        this.onOtherModel = onOtherModel;
        this.onNoModelPicked = onNoModelPicked;
        this.onHelp = onHelp;
    }

    // endregion

    // True unless the document picker instruction screen is configured as hidden.
    public static boolean isDocumentPickerVisible() {
        // Reads the configuration's instruction screen map at each call, so a change to the
        // configuration shows up on the next check.
        InstructionScreen screen = BrisatraData.App.INSTANCE.getConfig$core().getInstructionScreenConfiguration().getInstructionScreens().get(InstructionScreenId.DocumentPickerInstruction);
        // A missing map entry gives a null type, which counts as visible: with no
        // DocumentPickerInstruction entry, the method returns true.
        InstructionType type = screen != null ? screen.getType() : null;
        // Only InstructionType.Hidden hides the picker; every other type, null included, shows it.
        return type != InstructionType.Hidden;
    }
}
