/*
 * Caches the row, name, status label and direct button per chapter.
 */
package net.jaldatia.pangview.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class ThirdViewHolder {
    TextView progressText;
    TextView textView;
    View view;
    Button direct;
}
