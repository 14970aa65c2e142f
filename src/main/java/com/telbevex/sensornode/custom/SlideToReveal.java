/*
 * A frame layout that inflates a background image, a foreground cover image and a shimmer layer,
 * and lets the user drag the cover sideways to uncover the background. onTouchEvent records where
 * the finger went down, moves the cover with each move event and decides on release whether the
 * cover slides off or snaps back. mLidState links the gestures: a drag moves the cover only while
 * the lid is CLOSED or OPENING. Releasing from OPENING ends in OPEN or CLOSED, and the registered
 * EventListener, if any, hears onOpen or onClose. The background and the cover can be set from XML
 * attributes.
 */
package com.telbevex.sensornode.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telbevex.sensornode.R;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.IOException;
import java.io.InputStream;

public class SlideToReveal extends FrameLayout {

    private static final String TAG = SlideToReveal.class.getSimpleName();
    private float yCoOrdinate;
    private float xCoOrdinate;
    private String mtext;
    private float startY;
    private float startX;
    private int mTextColor;
    ImageView mivBkgndImage;
    ImageView mivForegndImage;
    ShimmerFrameLayout shimmerFrameLayout;
    private enum LidStates {CLOSED, OPENING, OPEN, CLOSING}
    boolean isLidOpen;
    /**
     * Starts as CLOSED. ACTION_MOVE sets OPENING, and ACTION_UP then chooses OPEN or CLOSED, so
     * the next gesture depends on how the last one ended.
     */
    LidStates mLidState;
    EventListener mEventListener;

    public SlideToReveal(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.slidetoreveal_layout, this, true);
        mivBkgndImage = findViewById(R.id.bkgnd_image);
        mivForegndImage = findViewById(R.id.foregnd_image);
        shimmerFrameLayout = findViewById(R.id.shimmer_layout);
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SlideToReveal, 0, 0);
        try {
           // A result of -1 means the attribute is absent, so the background image is left as
           // inflated.
           int imageResource = attributes.getResourceId(R.styleable.SlideToReveal_revealBackground, -1);
            if (imageResource != -1){
                mivBkgndImage.setImageBitmap(getBitmap(getResources(), imageResource));
            }
            // The cover is read as a Drawable and set directly, while the background is decoded to
            // a Bitmap through getBitmap.
            Drawable coverImage = attributes.getDrawable(R.styleable.SlideToReveal_revealCover);
            if (coverImage != null){
                mivForegndImage.setImageDrawable(coverImage);
            }
        }finally {
            // Recycling in finally returns the TypedArray even if decoding the background throws.
            attributes.recycle();
        }
        isLidOpen = false;
        mLidState = LidStates.CLOSED;
    }

    /**
     * Decodes the raw resource stream into a Bitmap, and try-with-resources closes the stream. An
     * IOException gives null, which clears the background image when passed to setImageBitmap.
     */
    private static Bitmap getBitmap(Resources res, int id) {

        try (InputStream in = res.openRawResource(id)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Kept so that ACTION_UP can measure the total horizontal travel of the gesture.
                startX = event.getRawX();
                // The foreground image's X minus the finger's screen X. On each move the image is
                // placed at the finger's X plus this offset.
                xCoOrdinate = mivForegndImage.getX() - event.getRawX();
                yCoOrdinate = getY() - event.getRawY();
                // Consuming ACTION_DOWN is what makes Android deliver the following MOVE and UP
                // events to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if( mLidState == LidStates.CLOSED    ||
                    mLidState == LidStates.OPENING){
                    // A zero duration makes the cover follow the finger at once. For example, with
                    // the cover at X 0 and the finger down at raw X 100, the offset is -100, so a
                    // finger at 250 puts the cover at 150.
                    mivForegndImage.animate().x(event.getRawX() + xCoOrdinate).setDuration(0).start();
                    shimmerFrameLayout.setVisibility(View.GONE);
                    mLidState = LidStates.OPENING;
                }
                return true;
            case MotionEvent.ACTION_UP:
                float delta;
                delta = event.getRawX() - startX;
                // Beyond 40% of the width the lid opens, otherwise it snaps back
                if (Math.abs(delta) > getWidth() * 0.4){
                    if( mLidState == LidStates.OPENING){
                        // The cover slides a full width off to the side it was dragged toward.
                        // With a width of 1000, a delta of -500 sends it to X -1000, and +500
                        // sends it to X 1000.
                        mivForegndImage.animate().x(getWidth()*Math.signum(delta)).setDuration(200).start();
                        if(null != mEventListener) {
                            mEventListener.onOpen();
                        }
                        mLidState = LidStates.OPEN;
                    }
                }else if( mLidState == LidStates.OPENING){
                    // A short drag slides the cover back to the left padding over 500 ms, reports
                    // onClose and shows the shimmer again.
                    mivForegndImage.animate().x(this.getPaddingLeft()).setDuration(500).start();
                    if(null != mEventListener) {
                        mEventListener.onClose();
                    }
                    shimmerFrameLayout.setVisibility(View.VISIBLE);
                    mLidState = LidStates.CLOSED;
                }else if(Math.abs(delta) < getWidth() * 0.05){
                    mivForegndImage.animate().x(this.getPaddingLeft()).setDuration(500).start();
                    if(null != mEventListener) {
                        mEventListener.onClose();
                    }
                    shimmerFrameLayout.setVisibility(View.VISIBLE);
                    mLidState = LidStates.CLOSED;
                }
                return true;
        }
        // Any other action, such as ACTION_CANCEL, is not consumed.
        return false;
    }

    public String getText() {
        return mtext;
    }

    public void setText(String text) {
        this.mtext = text;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
    }
    /**
     * Passing null is allowed, because every callback is null-checked before it is called.
     */
    public void setEventListener(EventListener eventListener){
        mEventListener = eventListener;
    }
    public interface EventListener{
        void onOpen();
        void onClose();
    }
}
