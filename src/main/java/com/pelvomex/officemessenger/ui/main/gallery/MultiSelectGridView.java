/*
 * Lets the user select cells of a grid with a tap, or by long-pressing and dragging across them,
 * and reports selection start, changes and end to a listener. It expects a GalleryAdapter and
 * GalleryViewItem cells tagged with their Integer position, because cells are found with
 * findViewWithTag and counts come from the adapter. A press schedules a long-press runnable on the
 * handler. If it fires, performLongClick turns on drag mode, and later moves toggle every cell
 * between the previous and current drag positions while scrolling near the edges. A short tap
 * instead toggles the one cell under the finger on release, and touches are left to the grid while
 * it scrolls or flings.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;

import java.util.ArrayList;

public class MultiSelectGridView extends GridView implements AbsListView.OnScrollListener {

    public MultiSelectGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchState();
    }

    /**
     * With no checked cells and no press in progress, the selection ends. Otherwise the first call
     * starts it and later calls report the checked positions. For example, the first toggle from
     * zero cells starts it, the next toggle reports a change, and an UP with nothing checked ends
     * it. While a press is in progress, a count of zero still keeps the selection going.
     */
    private void notifySelectionChanged() {
        int numChecked = getCheckedItemsNumber();
        if (selectionListener != null) {
            if (numChecked == 0 && !longPressing) {
                selectionListener.onSelectionEnded();
                selectionActive = false;
            } else if (selectionActive) {
                selectionListener.onSelectionChanged(getCheckedItems());
            } else {
                selectionListener.onSelectionStarted();
                selectionActive = true;
            }
        }
    }

    enum Side {LEFT, RIGHT}

    enum Direction {DOWN, UP}

    interface SelectionListener {
        void onSelectionStarted();
        void onSelectionChanged(ArrayList<Integer> checkedItems);
        void onSelectionEnded();
    }

    class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            if (performLongClick()) {
                // Once set, UP no longer toggles the cell under the finger, because the tap path
                // runs only while no long press has fired.
                longPressFired = true;
            }
        }
    }

    private Rect scrollDownZone;
    private Rect scrollUpZone;
    /**
     * The bands are the top and bottom 100 px of this view. They are compared against
     * the event's x and y. They are built lazily on the first drag move.
     */
    private void computeScrollZones() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = getHeight();
        scrollUpZone = new Rect(0, 0, getWidth(), 100);
        scrollDownZone = new Rect(0, height - 100, getWidth(), height);
    }


    private Handler handler;
    private float touchStartX;
    private float touchStartY;
    private int touchSlop;
    private LongPressRunnable longPressTask;
    private boolean longPressFired;
    private int scrollState;
    private MotionEvent lastEvent;

    private int lastAction;
    private long tapDownTime;

    private void initTouchState() {
        // The no-argument Handler posts to the looper of the constructing thread, where the
        // long-press runnable then runs.
        handler = new Handler();
        setOnScrollListener(this);
        final ViewConfiguration conf = ViewConfiguration.get(getContext());
        touchSlop = conf.getScaledTouchSlop();
    }

    private void updateItemSelection(int position, boolean value) {
        // The listener is notified before the adapter records this change, so it sees the previous
        // adapter state. Callers that notify again afterwards report the new state.
        notifySelectionChanged();
        ((GalleryAdapter) getAdapter()).setItemChecked(position, value);
    }


    /**
     * Toggles the cell under the latest stored event and numbers its badge one past the adapter's
     * current selected count.
     */
    private void selectItemAtTouch() {
        int position = pointToPosition((int) lastEvent.getX(), (int) lastEvent.getY());
        if (position != GridView.INVALID_POSITION) {
            dragPosition = position;
            GalleryViewItem item = (GalleryViewItem) findViewWithTag(position);
            item.setCheckedAnimated(!item.isChecked(), true,
                    ((GalleryAdapter) getAdapter()).getSelectedCount() + 1);
            updateItemSelection(position, item.isChecked());
        }
        notifySelectionChanged();
    }

    /**
     * The delay is 200 ms minus reduceTimeout; for example, 50 gives 150 ms. One runnable is
     * reused so that cancelLongPressTask can remove it.
     */
    private void schedulePendingLongPress(int reduceTimeout) {
        longPressFired = false;
        if (longPressTask == null) {
            longPressTask = new LongPressRunnable();
        }
        handler.postDelayed(longPressTask, 200L - reduceTimeout);
    }


    private ArrayList<Integer> getCheckedItems() {
        GalleryAdapter adapter = (GalleryAdapter) getAdapter();
        return adapter.getSelectedPositions();
    }

    private int getCheckedItemsNumber() {
        GalleryAdapter adapter = (GalleryAdapter) getAdapter();
        return adapter.countSelected();
    }


    /**
     * Only removes a pending runnable; one that has already run is not undone.
     */
    private void cancelLongPressTask() {
        if (longPressTask != null) {
            handler.removeCallbacks(longPressTask);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored so onTouchEvent can hand touches to the grid while the list is being dragged or
        // is flinging.
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }


    private boolean tapToggle = true;

    private boolean selectionActive = false;

    private boolean longPressing = false;

    private float longPressOffset = ((float) getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT) * 55;

    private float dragStartY;
    private float dragStartX;
    private Direction verticalDirection;
    private Side horizontalDirection;

    private boolean startSelected = false;
    private boolean dragMode = false;

    /**
     * Position of the last cell reached by a tap, press or drag step. A drag move changes the
     * cells from here to the new position.
     */
    private int dragPosition;

    private SelectionListener selectionListener;

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // During a scroll or fling the event is not copied and lastAction is not updated.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
            return super.onTouchEvent(ev);
        }
        // The event is copied because the framework reuses the one passed in, and the long-press
        // runnable reads the copy after this call returns. The previous copy is recycled first.
        if (lastEvent != null) {
            lastEvent.recycle();
        }
        lastEvent = MotionEvent.obtain(ev);
        // tapDownTime is cleared by DOWN, set on the first event that follows a DOWN or MOVE and
        // cleared after any other action. An UP toggles only within 100 ms of that time.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            tapDownTime = 0;
        } else if ((lastAction == MotionEvent.ACTION_MOVE || lastAction == MotionEvent.ACTION_DOWN) && tapDownTime == 0) {
            // For example, a DOWN at 0 ms and a MOVE at 10 ms set the time to 10 ms; an UP at 80
            // ms then toggles, an UP at 200 ms does not. An UP straight after DOWN sets the time
            // itself and so passes the check.
            tapDownTime = System.currentTimeMillis();
        } else if (lastAction != MotionEvent.ACTION_MOVE) {
            tapDownTime = 0;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = ev.getX();
                touchStartY = ev.getY();
                longPressFired = false;
                // Every press schedules the long press after 200 ms, since the reduction passed is
                // zero.
                schedulePendingLongPress(0);
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = ev.getX();
                final float y = ev.getY();
                final int deltaX = Math.abs((int) (touchStartX - x));
                final int deltaY = Math.abs((int) (touchStartY - y));
                // Moving at least the touch slop on either axis before the long press fires
                // cancels it, so the gesture stays a scroll or a tap. After it fires, movement is
                // left to the drag handling below.
                if (deltaX >= touchSlop || deltaY >= touchSlop) {
                    if (!longPressFired) {
                        cancelLongPressTask();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.d("CLICK", "ACTION_UP");
                longPressing = false;
                // A tap is tried only when no long press fired, so releasing a long press does not
                // toggle the cell a second time.
                if (!longPressFired) {
                    cancelLongPressTask();
                    if (tapDownTime != 0 && (tapDownTime + 100) > System.currentTimeMillis()) {
                        selectItemAtTouch();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!longPressFired) {
                    cancelLongPressTask();
                }
                break;
            default:
                break;
        }

        // Second pass: drag bookkeeping. startSelected is read when DOWN lands on a cell.
        // It decides whether the drag checks or unchecks cells.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                final int dx = (int) ev.getX();
                final int dy = (int) ev.getY();
                int position = pointToPosition(dx, dy);
                if (position != INVALID_POSITION) {
                    dragPosition = position;
                    startSelected = ((GalleryViewItem) findViewWithTag(position)).isChecked();
                }
                dragStartY = dy;
                dragStartX = dx;
                // Set on every press so notifySelectionChanged does not end a selection while the
                // finger is down, even when no cell is checked.
                longPressing = true;
                break;
            // UP or CANCEL ends the drag and unlocks both directions.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                longPressing = false;
                // longPressing is cleared just before, so this call ends the selection when
                // nothing is checked.
                notifySelectionChanged();
                tapToggle = !tapToggle;
                startSelected = false;
                dragMode = false;
                verticalDirection = null;
                horizontalDirection = null;
                break;
        }

        if (dragMode && ev.getAction() == MotionEvent.ACTION_MOVE) {
            final int x = (int) ev.getX();
            final int y = (int) ev.getY();

            if (scrollUpZone == null || scrollDownZone == null)
                computeScrollZones();
            // Each move event inside a band scrolls by 10 px, so the speed follows how often the
            // finger reports movement.
            if (scrollUpZone.contains(x, y)) {
                scrollListBy(-10);
            } else if (scrollDownZone.contains(x, y)) {
                scrollListBy(10);
            }

            // The vertical direction locks once the finger is 20 px from the drag start and the
            // horizontal one at 10 px. Both stay fixed until UP or CANCEL, and the vertical one
            // takes precedence.
            if (verticalDirection == null) {
                if (Math.abs(y - dragStartY) >= 20) {
                    if (y < dragStartY)
                        verticalDirection = Direction.UP;
                    else
                        verticalDirection = Direction.DOWN;
                }
            }

            if (horizontalDirection == null) {
                if (Math.abs(x - dragStartX) >= 10) {
                    if (x < dragStartX)
                        horizontalDirection = Side.LEFT;
                    else
                        horizontalDirection = Side.RIGHT;
                }
            }

            int position = pointToPosition(x, y);
            // For example, starting on an unchecked cell and dragging down from 5 to 9 checks
            // cells 5 through 9, both ends included. Moving back to 7 with the direction still
            // locked as DOWN computes false and unchecks 9, 8 and 7. Starting on a checked cell
            // reverses both results, and cells with no view on screen are skipped.
            if (position != INVALID_POSITION && dragPosition != position) {
                int delta = 1;
                if (position < dragPosition)
                    delta = -1;

                for (int i = 0; i <= Math.abs(dragPosition - position); ++i) {
                    int nextPosition = dragPosition + i * delta;
                    GalleryViewItem item = (GalleryViewItem) findViewWithTag(nextPosition);
                    if (item != null) {
                        // With neither direction locked, no cell is toggled, but each cell's
                        // current state is still written to the adapter and the anchor still
                        // moves.
                        if (verticalDirection == null) {
                            if (horizontalDirection == Side.RIGHT) {
                                item.setCheckedAnimated((position > dragPosition) != startSelected,
                                        true, ((GalleryAdapter) getAdapter()).getSelectedCount() + 1);
                            } else if (horizontalDirection == Side.LEFT) {
                                item.setCheckedAnimated((position < dragPosition) != startSelected,
                                        true, ((GalleryAdapter) getAdapter()).getSelectedCount() + 1);
                            }
                        } else if (verticalDirection == Direction.DOWN) {
                            item.setCheckedAnimated((position > dragPosition) != startSelected,
                                    true, ((GalleryAdapter) getAdapter()).getSelectedCount() + 1);
                        } else if (verticalDirection == Direction.UP) {
                            item.setCheckedAnimated((position < dragPosition) != startSelected,
                                    true, ((GalleryAdapter) getAdapter()).getSelectedCount() + 1);
                        }
                        updateItemSelection(nextPosition, item.isChecked());
                    }
                }
                dragPosition = position;
            }
            // A drag move is consumed here without reaching the grid, so the grid does not scroll
            // with the finger, and lastAction is left unchanged.
            return true;
        }
        // Recorded only for events that reach this line. The tap timing above reads it on the next
        // event.
        lastAction = ev.getAction();
        return super.onTouchEvent(ev);
    }

    /**
     * Enters drag mode and toggles the cell under the touch. It
     * always returns true, so the runnable marks the long press as fired.
     */
    @Override
    public boolean performLongClick() {
        dragMode = true;
        longPressing = true;
        // Runs from the handler, so the position comes from the latest stored event, which may be
        // a move within the slop rather than the press itself.
        int position = pointToPosition((int) lastEvent.getX(), (int) lastEvent.getY());
        if (position != INVALID_POSITION) {
            dragPosition = position;
            GalleryViewItem item = (GalleryViewItem) findViewWithTag(position);
            item.setCheckedAnimated(!item.isChecked(), true,
                    ((GalleryAdapter) getAdapter()).getSelectedCount() + 1);
            updateItemSelection(position, item.isChecked());
        }
        notifySelectionChanged();
        return true;
    }
}
