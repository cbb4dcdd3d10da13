/*
 * Caches the text and spinner views of one series row.
 */
package net.jaldatia.pangview.activity;

import android.widget.ProgressBar;
import android.widget.TextView;

class SecondViewHolder {
    TextView textView;
    ProgressBar progressBar;
}
