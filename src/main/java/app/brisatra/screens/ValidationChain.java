/*
 * Runs a list of validators against an optional document result and optional MRZ data, giving each
 * validator the inputs its interfaces accept and collecting those that fail. Callers fill
 * validators and set document or mrzData before calling validate, which can be called again.
 */
package app.brisatra.screens;

import com.brisatra.core.pub.result.DocumentResult;
import com.brisatra.core.pub.result.MrzDataResult;
import com.brisatra.core.pub.validators.BaseDocumentValidatorInterface;
import com.brisatra.core.pub.validators.BaseMrzValidatorInterface;
import com.brisatra.core.pub.validators.BaseValidatorInterface;
import com.brisatra.core.pub.validators.ValidatorInterface;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ValidationChain {
    @Nullable
    public DocumentResult document;

    @Nullable
    public MrzDataResult mrzData;

    @NotNull
    public final ArrayList<ValidatorInterface> validators;

    @NotNull
    public final ArrayList<BaseValidatorInterface> failures;

    public ValidationChain(@Nullable DocumentResult document, @Nullable MrzDataResult mrzData) {
        this.document = document;
        this.mrzData = mrzData;
        this.validators = new ArrayList<>();
        this.failures = new ArrayList<>();
    }

    public ValidationChain(int flags) {
        this(null, null);
    }

    public ValidationChain() {
        this(0);
    }

    public final boolean validate() {
        // Clearing first keeps failures from an earlier run out of this result.
        failures.clear();
        for (ValidatorInterface validator : validators) {
            // A validator that implements both interfaces gets both inputs, and null inputs are
            // passed on unchanged.
            if (validator instanceof BaseDocumentValidatorInterface) {
                ((BaseDocumentValidatorInterface) validator).setDocument(document);
            }
            if (validator instanceof BaseMrzValidatorInterface) {
                ((BaseMrzValidatorInterface) validator).setMrzData(mrzData);
            }
            // Every validator runs even after one fails, so failures lists all failing validators
            // in list order.
            if (!validator.validate()) {
                failures.add(validator);
            }
        }
        // An empty validator list returns true; with three validators where only the second fails,
        // failures holds one entry and the result is false.
        return failures.isEmpty();
    }
}
