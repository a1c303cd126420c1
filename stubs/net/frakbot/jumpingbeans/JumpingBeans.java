// Stand-in for the JumpingBeans library (net.frakbot.jumpingbeans, served by no registry here): a
// small working replacement that makes a TextView's characters jump, in a wave when asked.
package net.frakbot.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class JumpingBeans {

    private JumpingBeans() {
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    public static final class Builder {
        private final TextView mTextView;
        private int mStart;
        private int mEnd;
        private boolean mIsWave;
        private int mWavePerCharDelay;
        private int mLoopDuration = 1300;

        Builder(TextView textView) {
            mTextView = textView;
            mEnd = textView.getText().length();
        }

        public Builder makeTextJump(int start, int end) {
            mStart = start;
            mEnd = end;
            return this;
        }

        public Builder setIsWave(boolean wave) {
            mIsWave = wave;
            return this;
        }

        public Builder setWavePerCharDelay(int delay) {
            mWavePerCharDelay = delay;
            return this;
        }

        public Builder setLoopDuration(int duration) {
            mLoopDuration = duration;
            return this;
        }

        /**
         * Puts a jumping span on each character from start to end; they stop when the view leaves
         * its window.
         */
        public JumpingBeans build() {
            SpannableStringBuilder text = new SpannableStringBuilder(mTextView.getText());
            final List<ValueAnimator> animators = new ArrayList<>();
            int height = Math.round(-mTextView.getPaint().ascent() / 3);
            for (int i = mStart; i < mEnd; i++) {
                JumpingSpan span = new JumpingSpan();
                ValueAnimator animator = ValueAnimator.ofInt(0, height, 0);
                animator.setDuration(mLoopDuration);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setStartDelay(mIsWave ? (long) (i - mStart) * mWavePerCharDelay : 0);
                animator.addUpdateListener(span);
                animators.add(animator);
                text.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mTextView.setText(text);
            mTextView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    for (ValueAnimator animator : animators) {
                        animator.cancel();
                    }
                }
            });
            for (ValueAnimator animator : animators) {
                animator.start();
            }
            // The returned object holds nothing, so the animations cannot be stopped through it as
            // with the library's stopJumping(); in this stub they stop only when the TextView is
            // detached from its window.
            return new JumpingBeans();
        }

        /**
         * Raises its character by the animated shift.
         */
        private final class JumpingSpan extends MetricAffectingSpan implements ValueAnimator.AnimatorUpdateListener {
            private int mShift;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mShift = (Integer) animation.getAnimatedValue();
                mTextView.invalidate();
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.baselineShift -= mShift;
            }

            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.baselineShift -= mShift;
            }
        }
    }
}
