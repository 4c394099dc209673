package app.brisatra.screens;

import com.brisatra.core.BrisatraData;
import com.brisatra.core.pub.instructionScreens.InstructionScreen;
import com.brisatra.core.pub.instructionScreens.InstructionScreenId;
import com.brisatra.core.pub.instructionScreens.InstructionType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

/**
 * Optional callbacks for each instruction step: intro, document, selfie, review, done and help.
 */
public final class InstructionScreenActions extends ClearableViewModel {
    // region Fields

    @Nullable
    public final Function0<Unit> onIntro;
    @Nullable
    public final Function0<Unit> onDocument;
    @Nullable
    public final Function0<Unit> onSelfie;
    @Nullable
    public final Function0<Unit> onReview;
    @Nullable
    public final Function0<Unit> onDone;
    @Nullable
    public final Function0<Unit> onHelp;

    // endregion

    // region Initialization

    public InstructionScreenActions(@Nullable Function0<Unit> onIntro, @Nullable Function0<Unit> onDocument, @Nullable Function0<Unit> onSelfie, @Nullable Function0<Unit> onReview, @Nullable Function0<Unit> onDone, @Nullable Function0<Unit> onHelp) {
        this.onIntro = onIntro;
        this.onDocument = onDocument;
        this.onSelfie = onSelfie;
        this.onReview = onReview;
        this.onDone = onDone;
        this.onHelp = onHelp;
    }

    // endregion

    // True unless the document picker instruction screen is configured as hidden.
    public static boolean isDocumentPickerVisible() {
        // Reads the global app config on every call, so a config change applies at the next call.
        InstructionScreen screen = BrisatraData.App.INSTANCE.getConfig$core().getInstructionScreenConfiguration().getInstructionScreens().get(InstructionScreenId.DocumentPickerInstruction);
        // A missing entry gives a null type, which counts as visible; only Hidden returns false.
        InstructionType type = screen != null ? screen.getType() : null;
        return type != InstructionType.Hidden;
    }
}
