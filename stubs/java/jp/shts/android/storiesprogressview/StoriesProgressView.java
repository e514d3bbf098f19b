/*
 * Stand-in for the StoriesProgressView library, which no registry here serves: a horizontal row
 * of progress bars, one per story. Each bar fills over the story duration (a Handler ticking on
 * the main looper), then the view moves to the next story and calls onNext, or onComplete after
 * the last one. skip() ends the current story at once, reverse() goes back one (onPrev).
 */
package jp.shts.android.storiesprogressview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class StoriesProgressView extends LinearLayout {

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private static final int MAX = 1000;
    private static final long TICK_MS = 30L;

    private final List<ProgressBar> bars = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StoriesListener listener;
    private long duration = 2000L;
    private int current = -1;      // index of the story playing, -1 when not running
    private long elapsed;          // ms of the current story played before startedAt
    private long startedAt;
    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (current < 0 || paused) return;
            long played = elapsed + (SystemClock.uptimeMillis() - startedAt);
            if (played >= duration) {
                finishCurrent();
            } else {
                bars.get(current).setProgress((int) (played * MAX / duration));
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public StoriesProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesCount(int count) {
        stop();
        removeAllViews();
        bars.clear();
        int gap = (int) (2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(MAX);
            bar.setProgress(0);
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            lp.setMargins(gap, 0, gap, 0);
            addView(bar, lp);
            bars.add(bar);
        }
    }

    public void setStoryDuration(long duration) {
        this.duration = Math.max(1L, duration);
    }

    public void setStoriesListener(StoriesListener listener) {
        this.listener = listener;
    }

    public void startStories() {
        startStories(0);
    }

    /** Starts playing at story {@code from}; the stories before it are shown full. */
    public void startStories(int from) {
        stop();
        if (bars.isEmpty()) return;
        from = Math.max(0, Math.min(from, bars.size() - 1));
        for (int i = 0; i < bars.size(); i++) {
            bars.get(i).setProgress(i < from ? MAX : 0);
        }
        paused = false;
        current = from;
        beginCurrent();
    }

    public void pause() {
        if (current < 0 || paused) return;
        paused = true;
        elapsed += SystemClock.uptimeMillis() - startedAt;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        if (current < 0 || !paused) return;
        paused = false;
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    /** Ends the current story now: its bar fills, then onNext (or onComplete after the last). */
    public void skip() {
        if (current < 0) return;
        finishCurrent();
    }

    /** Goes back one story and calls onPrev; on the first story it restarts that story. */
    public void reverse() {
        if (current < 0) return;
        bars.get(current).setProgress(0);
        if (current == 0) {
            beginCurrent();
            return;
        }
        current--;
        beginCurrent();
        if (listener != null) listener.onPrev();
    }

    /** Stops everything; no more callbacks are made. */
    public void destroy() {
        stop();
        listener = null;
    }

    private void stop() {
        handler.removeCallbacks(tick);
        current = -1;
        paused = false;
        elapsed = 0;
    }

    private void beginCurrent() {
        handler.removeCallbacks(tick);
        elapsed = 0;
        startedAt = SystemClock.uptimeMillis();
        bars.get(current).setProgress(0);
        if (!paused) handler.postDelayed(tick, TICK_MS);
    }

    private void finishCurrent() {
        handler.removeCallbacks(tick);
        bars.get(current).setProgress(MAX);
        if (current + 1 < bars.size()) {
            current++;
            beginCurrent();
            if (listener != null) listener.onNext();
        } else {
            stop();
            if (listener != null) listener.onComplete();
        }
    }
}
