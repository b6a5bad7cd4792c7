/*
 * A ten-key keypad that collects a four-digit PIN in two stages, a first entry and then a
 * confirming entry, and mirrors the current entry on a NumberCountView. In stage 0, inputDigit
 * appends to pinBuilder. When the fourth digit arrives it asks the PinVerifier; if that is absent
 * or returns false, it calls onPinEntered, blanks the dots and moves to stage 1. In stage 1,
 * digits fill verifyBuilder. On the fourth digit, a match reports onVerified with the PIN and
 * true, while a mismatch clears the confirmation and reports false with a fixed text. Delete
 * removes the last digit of whichever builder the stage selects.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.colorful.library.widget.BaseLayout;
import com.meltabex.station01.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.LinkedHashMap;
import java.util.Map;

//数字输入布局
public final class NumberInputView extends BaseLayout {
    /**
     * Views found by id, filled lazily by findViewCached.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    public InputChangeListener inputChangeListener;
    public PinVerifier verifyListener;
    /**
     * 0 while the first entry is typed, 1 while confirming it; only reset sets it back to 0.
     */
    public int stage;
    /**
     * Holds at most four digits; stage 1 compares the confirmation against it.
     */
    public final StringBuilder pinBuilder = new StringBuilder();
    public final StringBuilder verifyBuilder = new StringBuilder();

    public NumberInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((RectTextView) findViewCached(R.id.tv_number_0)).setOnClickListener(
                view -> inputDigit("0")
        );

        ((RectTextView) findViewCached(R.id.tv_number_1)).setOnClickListener(
                view -> inputDigit("1")
        );
        ((RectTextView) findViewCached(R.id.tv_number_2)).setOnClickListener(
                view -> inputDigit("2")
        );
        ((RectTextView) findViewCached(R.id.tv_number_3)).setOnClickListener(
                view -> inputDigit("3")
        );
        ((RectTextView) findViewCached(R.id.tv_number_4)).setOnClickListener(
                view -> inputDigit("4")
        );
        ((RectTextView) findViewCached(R.id.tv_number_5)).setOnClickListener(
                view -> inputDigit("5")
        );
        ((RectTextView) findViewCached(R.id.tv_number_6)).setOnClickListener(
                view -> inputDigit("6")
        );
        ((RectTextView) findViewCached(R.id.tv_number_7)).setOnClickListener(
                view -> inputDigit("7")
        );
        ((RectTextView) findViewCached(R.id.tv_number_8)).setOnClickListener(
                view -> inputDigit("8")
        );
        ((RectTextView) findViewCached(R.id.tv_number_9)).setOnClickListener(
                view -> inputDigit("9")
        );
        ((ImageView) findViewCached(R.id.iv_delete)).setOnClickListener(
                view -> {
                    // Deletion follows the stage, so in stage 1 it cannot reach back into the
                    // first entry; nothing happens when the chosen builder is empty.
                    if (stage == 0) {
                        if (pinBuilder.length() > 0) {
                            pinBuilder.deleteCharAt(pinBuilder.length() - 1);
                            NumberCountView numberCountView = (NumberCountView) findViewCached(R.id.number_count_view);
                            String pin = pinBuilder.toString();
                            numberCountView.setInputText(pin);
                        }
                    } else if (verifyBuilder.length() > 0) {
                        verifyBuilder.deleteCharAt(verifyBuilder.length() - 1);
                        NumberCountView countView = (NumberCountView) findViewCached(R.id.number_count_view);
                        String verifyText = verifyBuilder.toString();
                        countView.setInputText(verifyText);
                    }

                }
        );


    }

    /**
     * Returns the first entry as it stands, even when it is shorter than four digits or not yet
     * confirmed.
     */
    public final String getPwd() {
        String pin = pinBuilder.toString();
        return pin;
    }

    public final void inputDigit(String digit) {
        int currentStage = this.stage;
        if (currentStage == 0) {
            // Digits past the fourth are dropped without any callback.
            if (pinBuilder.length() < 4) {
                pinBuilder.append(digit);
                NumberCountView numberCountView = (NumberCountView) findViewCached(R.id.number_count_view);
                String pin = pinBuilder.toString();
                numberCountView.setInputText(pin);
                if (pinBuilder.length() == 4) {
                    PinVerifier pinVerifier = this.verifyListener;
                    boolean handled = false;
                    if (pinVerifier != null) {
                        String enteredPin = pinBuilder.toString();
                        handled = pinVerifier.verify(enteredPin);
                    }
                    // When the verifier accepts, the method returns with stage still 0 and four
                    // digits held, so later digits are ignored until a deletion or reset.
                    if (handled) {
                        return;
                    }
                    InputChangeListener listener = this.inputChangeListener;
                    if (listener != null) {
                        listener.onPinEntered();
                    }
                    ((NumberCountView) findViewCached(R.id.number_count_view)).setInputText("");
                    stage = 1;
                    return;
                }
                return;
            }
            return;
        }
        if (verifyBuilder.length() < 4) {
            verifyBuilder.append(digit);
            NumberCountView countView = (NumberCountView) findViewCached(R.id.number_count_view);
            String verifyText = verifyBuilder.toString();
            countView.setInputText(verifyText);
            if (verifyBuilder.length() == 4) {
                // On a match, the stage and both builders stay as they are, so further digits are
                // ignored until a deletion or reset.
                if (pinBuilder.toString().equals(verifyBuilder.toString())) {
                    InputChangeListener listener = this.inputChangeListener;
                    if (listener != null) {
                        String pin = pinBuilder.toString();
                        listener.onVerified(pin, true);
                        return;
                    }
                    return;
                }
                // Only the confirmation is cleared; the user retypes it against the same first
                // entry, and a listener can shake the dots.
                StringsKt.clear(verifyBuilder);
                stage = 1;
                InputChangeListener listener = this.inputChangeListener;
                if (listener != null) {
                    listener.onVerified("两次输入不一致", false);
                }
            }
        }
    }

    public final void setOnVerifyListener(PinVerifier pinVerifier) {
        // Throws if the listener is null.
        Intrinsics.checkNotNullParameter(pinVerifier, "listener");
        verifyListener = pinVerifier;
    }

    public final void setOnInputChange(InputChangeListener inputChange) {
        Intrinsics.checkNotNullParameter(inputChange, "inputChange");
        inputChangeListener = inputChange;
    }

    public final void reset() {
        stage = 0;
        StringsKt.clear(pinBuilder);
        StringsKt.clear(verifyBuilder);
        ((NumberCountView) findViewCached(R.id.number_count_view)).setInputText("");
    }

    /**
     * Clears only the confirmation; pinBuilder and stage are kept.
     */
    public final void clearInput() {
        StringsKt.clear(verifyBuilder);
        ((NumberCountView) findViewCached(R.id.number_count_view)).setInputText("");
    }

    public final void shakeCount() {
        ((NumberCountView) findViewCached(R.id.number_count_view)).shake();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_number_input;
    }

    /**
     * Only non-null results are cached, so an id that is not found is searched again on every call
     * and gives null.
     */
    public View findViewCached(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(id);
        if (view != null) {
            return view;
        }
        View found = findViewById(id);
        if (found != null) {
            map.put(id, found);
        } else {
            found = null;
        }
        return found;
    }

    /**
     * onPinEntered fires when the first entry is complete and the PinVerifier did not accept it;
     * onVerified reports the outcome of the confirmation.
     */
    public interface InputChangeListener {
        void onPinEntered();

        void onVerified(String pin, boolean success);
    }

    /**
     * Returning true stops the flow in stage 0 before any InputChangeListener callback.
     */
    public interface PinVerifier {
        boolean verify(String pin);
    }
}
