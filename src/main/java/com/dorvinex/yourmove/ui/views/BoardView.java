package com.dorvinex.yourmove.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import mobile.chess.base.Labels;
import mobile.chess.base.engine.EngineFacade;

/**
 * Draws the board as squares and its pieces as discs with their letters, White at the bottom
 * unless flipped. With a listener set, a piece dragged to another square, or tapped and then its
 * target tapped, is reported as a move.
 */
public class BoardView extends View {

    public interface MoveListener {
        /** (x, y) is the target's pixel on this view. */
        void onMove(int x, int y, int fromSquare, boolean dragged);
    }

    private static final int LIGHT = Color.rgb(240, 217, 181);
    private static final int DARK = Color.rgb(181, 136, 99);
    private static final int SELECTED = Color.rgb(246, 246, 105);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] pieces = new byte[64];
    private boolean flipped;
    private int selected = -1;
    private boolean pressedOnSelected;
    private MoveListener listener;

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMoveListener(MoveListener listener) {
        this.listener = listener;
    }

    public void setPosition(byte[] pieces, boolean flipped) {
        this.pieces = pieces;
        this.flipped = flipped;
        selected = -1;
        invalidate();
    }

    public int getSquareSize() {
        return getWidth() / 8;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = getSquareSize();
        paint.setTextSize(size * 0.5f);
        for (int square = 0; square < 64; square++) {
            int file = square % 8;
            int rank = square / 8;
            float left = (flipped ? 7 - file : file) * size;
            float top = (flipped ? rank : 7 - rank) * size;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(square == selected ? SELECTED : (file + rank) % 2 == 0 ? DARK : LIGHT);
            canvas.drawRect(left, top, left + size, top + size, paint);
            int piece = pieces[square];
            if (piece != 0) {
                boolean white = piece > 0;
                paint.setColor(white ? Color.WHITE : Color.BLACK);
                canvas.drawCircle(left + size / 2f, top + size / 2f, size * 0.4f, paint);
                paint.setColor(white ? Color.BLACK : Color.WHITE);
                canvas.drawText(Labels.letterNotation[Math.abs(piece)], left + size / 2f, top + size * 0.68f, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(left + size / 2f, top + size / 2f, size * 0.4f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null)
            return false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        int square = EngineFacade.toBoardPositions(flipped, x, y, getSquareSize(), selected)[1];
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (selected < 0 && pieces[square] != 0)
                selected = square;
            pressedOnSelected = square == selected;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP && selected >= 0 && square != selected) {
            int from = selected;
            selected = -1;
            invalidate();
            // Pressed on the piece and let go elsewhere: a drag; else the target was tapped.
            listener.onMove(x, y, from, pressedOnSelected);
        }
        return true;
    }
}
