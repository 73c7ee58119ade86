/*
 * Bundles the checkbox, text and image views of one list item into a single object, set once
 * through the constructor and kept in public fields.
 */
package app.model;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder {
    public CheckBox checkBox;

    public TextView textView;

    public ImageView imageView;

    public ItemViewHolder(CheckBox checkBox, TextView textView, ImageView imageView) {
        this.checkBox = checkBox;
        this.textView = textView;
        this.imageView = imageView;
    }

}
