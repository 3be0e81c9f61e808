/*
 * Handles taps on the drawing toolbar's option buttons; the optionType fixed at construction
 * selects which button an instance serves. Most options open a chooser popup anchored to their
 * button, wire its choice buttons to a ClickHandler, store it as the toolbar's hintView and add it
 * to the toolbar's container. While any popup is open, a tap on any chooser button only hides it
 * instead of opening another. The underline, italic and bold options toggle the style through the
 * toolbar's callbacks and close any open popup. hintView is the shared state: non-null means a
 * popup is showing.
 */
package app.reader2;

import android.view.View;
import android.widget.SeekBar;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import reader.bridge.AnnotationControls;
import app.annotation.ConfigStore;
import app.di.ClickHandler;

public final class DrawingOptionListener implements View.OnClickListener {

    /**
     * 0 opacity, 1 colour, 2 underline, 3 italic, 4 bold, 5 text width, 6 fill, 7 arrow, 8 dash;
     * every other value opens the line-thickness chooser.
     */
    public final int optionType;
    public final AnnotationToolbar owner;

    public DrawingOptionListener(AnnotationToolbar owner, int optionType) {
        this.optionType = optionType;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        AnnotationToolbar toolbar;
        View opacityChooserView;

        switch (this.optionType) {
            case 0:
                toolbar = this.owner;
                // One popup at a time: if any chooser is already open, this tap closes it rather
                // than opening the opacity chooser.
                if (toolbar.hintView == null) {
                    // inflateAnchored places the chooser layout by the opacity button; the local
                    // name opacityChooserView is reused for every chooser below.
                    opacityChooserView = AnnotationToolbar.inflateAnchored(toolbar, R.layout.graphical_opacity_chooser, toolbar.opacityButton);

                    SeekBar seekBar = (SeekBar) opacityChooserView.findViewById(R.id.drawing_opacity_seekbar);

                    // The monitor is set as the callbacks' listener before reportOpacity is
                    // requested, so that request is made with the new listener already in place.
                    ConfigStore monitor = new ConfigStore(toolbar, seekBar, 7, false);
                    AnnotationControls callbacks = toolbar.callbacks;
                    callbacks.setListener(monitor);
                    callbacks.reportOpacity();

                    // The seek bar starts at the toolbar's mode value; the change listener is
                    // attached only afterwards, so this initial setProgress is not passed to
                    // SeekBarListener.
                    seekBar.setProgress(toolbar.mode);

                    seekBar.setOnSeekBarChangeListener(new SeekBarListener(0, this));
                    // Storing the popup in hintView is what makes the next tap on any chooser
                    // button close it.
                    toolbar.hintView = opacityChooserView;
                    toolbar.container.addView(opacityChooserView);

                } else {
                    toolbar.hideHint();
                }

                break;
            case 1:
                toolbar = this.owner;
                if (toolbar.hintView == null) {
                    opacityChooserView = AnnotationToolbar.inflateAnchored(toolbar, R.layout.graphical_color_chooser, toolbar.colorButton);

                    // One handler serves all six colour buttons; code 11 marks it as the colour
                    // chooser's handler, and it receives whichever button view was clicked.
                    ClickHandler clickHandler = new ClickHandler(11, this);

                    opacityChooserView.findViewById(R.id.drawing_button_black).setOnClickListener(clickHandler);
                    opacityChooserView.findViewById(R.id.drawing_button_white).setOnClickListener(clickHandler);
                    opacityChooserView.findViewById(R.id.drawing_button_red).setOnClickListener(clickHandler);
                    opacityChooserView.findViewById(R.id.drawing_button_green).setOnClickListener(clickHandler);
                    opacityChooserView.findViewById(R.id.drawing_button_blue).setOnClickListener(clickHandler);
                    opacityChooserView.findViewById(R.id.drawing_button_yellow).setOnClickListener(clickHandler);

                    toolbar.hintView = opacityChooserView;
                    toolbar.container.addView(opacityChooserView);

                } else {
                    toolbar.hideHint();
                }

                break;
            case 2:
                toolbar = this.owner;
                // Style toggles act at once and open no popup; any chooser still open is closed as
                // well.
                toolbar.callbacks.toggleUnderline();
                if (toolbar.hintView != null) {
                    toolbar.hideHint();
                }

                break;
            case 3:
                toolbar = this.owner;
                // Same pattern as underline, toggling italic.
                toolbar.callbacks.toggleItalic();
                if (toolbar.hintView != null) {
                    toolbar.hideHint();
                }

                break;
            case 4: {
                toolbar = this.owner;
                // Same pattern again, toggling bold.
                toolbar.callbacks.toggleBold();
                if (toolbar.hintView != null) {
                    toolbar.hideHint();
                }

                break;
            }
            case 5:
                toolbar = this.owner;
                if (toolbar.hintView == null) {
                    opacityChooserView = AnnotationToolbar.inflateAnchored(toolbar, R.layout.graphical_text_width_chooser, toolbar.textWidthButton);

                    // Code 12 marks the text-width chooser; its four size buttons share the one
                    // handler.
                    ClickHandler clickHandler = new ClickHandler(12, this);

                    opacityChooserView.findViewById(R.id.drawing_text_very_small).setOnClickListener(clickHandler);
                    opacityChooserView.findViewById(R.id.drawing_text_small).setOnClickListener(clickHandler);
                    opacityChooserView.findViewById(R.id.drawing_text_normal).setOnClickListener(clickHandler);
                    opacityChooserView.findViewById(R.id.drawing_text_big).setOnClickListener(clickHandler);

                    toolbar.hintView = opacityChooserView;
                    toolbar.container.addView(opacityChooserView);

                } else {
                    toolbar.hideHint();
                }

                break;
            case 6: {
                toolbar = this.owner;
                if (toolbar.hintView == null) {
                    opacityChooserView = AnnotationToolbar.inflateAnchored(toolbar, R.layout.graphical_fill_chooser, toolbar.fillButton);

                    // Code 13, shared by the empty and full fill buttons.
                    ClickHandler clickHandler = new ClickHandler(13, this);

                    opacityChooserView.findViewById(R.id.drawing_fill_empty).setOnClickListener(clickHandler);
                    opacityChooserView.findViewById(R.id.drawing_fill_full).setOnClickListener(clickHandler);

                    toolbar.hintView = opacityChooserView;
                    toolbar.container.addView(opacityChooserView);

                } else {
                    toolbar.hideHint();
                }

                break;
            }
            case 7: {
                toolbar = this.owner;
                if (toolbar.hintView == null) {
                    opacityChooserView = AnnotationToolbar.inflateAnchored(toolbar, R.layout.graphical_arrow_chooser, toolbar.arrowButton);

                    // Code 14, shared by the four arrow-end choices.
                    ClickHandler clickHandler = new ClickHandler(14, this);

                    opacityChooserView.findViewById(R.id.drawing_arrow_both).setOnClickListener(clickHandler);
                    opacityChooserView.findViewById(R.id.drawing_arrow_begin).setOnClickListener(clickHandler);
                    opacityChooserView.findViewById(R.id.drawing_arrow_end).setOnClickListener(clickHandler);
                    opacityChooserView.findViewById(R.id.drawing_arrow_none).setOnClickListener(clickHandler);

                    toolbar.hintView = opacityChooserView;
                    toolbar.container.addView(opacityChooserView);

                } else {
                    toolbar.hideHint();
                }

                break;
            }
            case 8: {
                toolbar = this.owner;
                if (toolbar.hintView == null) {
                    opacityChooserView = AnnotationToolbar.inflateAnchored(toolbar, R.layout.graphical_dash_chooser, toolbar.dashedButton);

                    // Code 15, shared by the dashed and solid line choices.
                    ClickHandler clickHandler = new ClickHandler(15, this);

                    opacityChooserView.findViewById(R.id.drawing_dash_dash).setOnClickListener(clickHandler);
                    opacityChooserView.findViewById(R.id.drawing_dash_line).setOnClickListener(clickHandler);

                    toolbar.hintView = opacityChooserView;
                    toolbar.container.addView(opacityChooserView);

                } else {
                    toolbar.hideHint();
                }

                break;
            }
            default: {
                // Reached for optionType 9 or any value outside 0 to 8; it opens the
                // line-thickness chooser, whose four buttons share code 16.
                toolbar = this.owner;

                if (toolbar.hintView == null) {
                    opacityChooserView = AnnotationToolbar.inflateAnchored(toolbar, R.layout.graphical_line_thickness_chooser, toolbar.thicknessButton);

                    ClickHandler clickHandler = new ClickHandler(16, this);

                    opacityChooserView.findViewById(R.id.drawing_line_thin).setOnClickListener(clickHandler);
                    opacityChooserView.findViewById(R.id.drawing_line_small).setOnClickListener(clickHandler);
                    opacityChooserView.findViewById(R.id.drawing_line_normal).setOnClickListener(clickHandler);
                    opacityChooserView.findViewById(R.id.drawing_line_big).setOnClickListener(clickHandler);

                    toolbar.hintView = opacityChooserView;
                    toolbar.container.addView(opacityChooserView);

                } else {
                    toolbar.hideHint();
                }

                break;
            }
        }
    }
}
