/*
 * Compound view that inflates the text_block layout into itself; tText1 and tText2 are filled only
 * when a TextBlock_ViewBinding is made for it.
 */
package ru.dravotro.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

public class TextBlock extends LinearLayout {
  private final View view;

  @BindView(R.id.tText1)
  TextView tText1;
  @BindView(R.id.tText2)
  TextView tText2;

  public TextBlock(Context context) {
    super(context);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // With attachToRoot true, the layout's views become children of this LinearLayout, and the
    // returned view is this layout.
    view = inflater.inflate(R.layout.text_block, this, true);
  }
}
