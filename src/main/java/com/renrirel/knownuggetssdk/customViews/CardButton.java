/*
 * Offers a CardView wrapping a single TextView from the card_button layout, configured from four
 * custom XML attributes. Inflation and attribute reading happen once in every constructor;
 * afterwards the text is read and replaced through the public accessors.
 */
package com.renrirel.knownuggetssdk.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.renrirel.knownuggetssdk.R;

public class CardButton extends CardView {
  public CardButton(@NonNull Context context) {
    super(context);
    applyAttributes(context, null);
  }

  public CardButton(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    applyAttributes(context, attrs);
  }

  public CardButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    applyAttributes(context, attrs);
  }

  /**
   * Assigned only when the inflater service is found; package-private, so same-package code
   * reaches it directly.
   */
  TextView textView;

  private void applyAttributes(Context context, AttributeSet attrs){
    LayoutInflater layoutInflater =
        (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (layoutInflater != null) {
      layoutInflater.inflate(R.layout.card_button, this);
      textView = findViewById(R.id.tvText);
    }
    // Zero doubles as "not given": a colour or size of 0 from XML is treated as absent.
    @SuppressLint("ResourceAsColor") int cardBgColor = 0, textViewColor = 0;
    int textViewSize = 0;
    String text = null;
    if (attrs != null){
      TypedArray noteButtonAttrs = context.obtainStyledAttributes(attrs, R.styleable.CardButton);
      try {
        cardBgColor = noteButtonAttrs.getColor(R.styleable.CardButton_cardBgColor, 0);
        text = noteButtonAttrs.getString(R.styleable.CardButton_text);
        textViewSize = noteButtonAttrs.getDimensionPixelSize(R.styleable.CardButton_textViewSize, 0);
        textViewColor = noteButtonAttrs.getColor(R.styleable.CardButton_textViewColor, 0);
      } finally {
        // Recycled in finally so the TypedArray returns to its pool even if a read throws.
        noteButtonAttrs.recycle();
      }
    }
    // A fully transparent colour (0) cannot be applied here, because it is indistinguishable from
    // a missing attribute.
    if (cardBgColor != 0) setCardBackgroundColor(cardBgColor);
    // Always called, so a card without the text attribute shows empty text (null).
    textView.setText(text);
    // The value is already in pixels from getDimensionPixelSize, so COMPLEX_UNIT_PX applies it
    // without rescaling.
    if (textViewSize != 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewSize);
    if (textViewColor != 0) textView.setTextColor(textViewColor);
  }

  public String getText(){
    return textView.getText().toString();
  }

  public void setText(String text){
    textView.setText(text);
  }

  public void setText(int resId){
    // resId must name a string resource; it is resolved by the TextView.
    textView.setText(resId);
  }
}
