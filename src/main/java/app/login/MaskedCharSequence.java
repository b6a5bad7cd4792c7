/*
 * Wraps a masked password view so that each default bullet reads as a solid circle, while keeping
 * the source text as it is.
 */
package app.login;

/** 把 PasswordTransformationMethod 默认的点替换成实心圆点。 */
public final class MaskedCharSequence implements CharSequence {
    public final CharSequence source;
    public final char bulletChar = (char) 8226;   // 默认 PasswordTransformationMethod 用的 •
    public final char circleChar = (char) 9679;   // 替换成的实心圆 ●

    public MaskedCharSequence(CharSequence sequence) {
        this.source = sequence;
    }

    @Override
    public final char charAt(int i) {
        return source.charAt(i) == bulletChar ? circleChar : source.charAt(i);
    }

    @Override
    public final int length() {
        return rawLength();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        // Unlike charAt, this returns the source's chars unmapped, so a subsequence still holds
        // the default bullets.
        return source.subSequence(start, end);
    }

    public int rawLength() {
        return source.length();
    }
}
