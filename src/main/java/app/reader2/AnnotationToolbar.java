/*
 * Builds and drives a drawing toolbar on the right edge of a RelativeLayout. show() adds a 50 dp
 * coloured strip and ten option buttons stacked from the top, each wired to a
 * DrawingOptionListener with its own kind, then enables the buttons for free drawing.
 * updateButtonStates and applyAvailableTools turn single buttons on or off for a tool id or a list
 * of tool names. When a ComparatorActivity is attached, applyAvailableTools instead hands the
 * owning pane's tools to the comparator's toolbar. removeToolbar undoes show(), and because the
 * enabling methods use the buttons, show() must run first.
 */
package app.reader2;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.t1_2;
import androidx.fragment.app.FragmentActivity;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ComparatorActivity;
import reader.bridge.AnnotationControls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class AnnotationToolbar
{
    public static final int DEFAULT_VALUE = 0;

    /**
     * Every button added by show(), in stacking order. createButtonBelow anchors each new button
     * under the last entry, and removeToolbar removes and clears them.
     */
    public final ArrayList buttons = new ArrayList();
    public LinearLayout sideBar;
    public final RelativeLayout container;
    /**
     * Null unless set from outside. When it is non-null, applyAvailableTools works through the
     * comparator's panes instead of changing these buttons.
     */
    public ComparatorActivity comparator;
    public final FragmentActivity activity;
    public Button colorButton;
    public Button opacityButton;
    public Button thicknessButton;
    public Button dashedButton;
    public Button arrowButton;
    public Button fillButton;
    public Button textWidthButton;
    public Button boldButton;
    public Button italicButton;
    public Button underlineButton;
    public int mode;
    /**
     * Replaced by a fixed-size list backed by the caller's array when a comparator is attached.
     */
    public List selectedTools;
    public final t1_2 cleanupTask;
    public final AnnotationControls callbacks;
    /**
     * Random for each toolbar. applyAvailableTools compares it with each comparator pane's UUID to
     * find the pane this toolbar belongs to.
     */
    public final UUID ownerId;
    /**
     * Removed by hideHint. removeToolbar calls hideHint only when this is non-null.
     */
    public View hintView;

    public AnnotationToolbar(FragmentActivity fragmentactivity, RelativeLayout relativelayout, AnnotationControls listener)
    {
        selectedTools = new ArrayList();
        ownerId = UUID.randomUUID();
        activity = fragmentactivity;
        container = relativelayout;
        callbacks = listener;
        cleanupTask = new t1_2(3, this);
    }

    /**
     * Inflates a layout and gives it params that place it left of the anchor button (rule 0) and
     * align its top and bottom with the anchor (rules 6 and 8), so it spans the button's height.
     * The view is returned without being added to a parent. Because the root is null, the attach
     * flag has no effect.
     */
    public static View inflateAnchored(AnnotationToolbar toolbar, int layoutId, Button anchor)
    {
        View view = LayoutInflater.from(toolbar.activity).inflate(layoutId, null, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(0, anchor.getId());
        params.addRule(6, anchor.getId());
        params.addRule(8, anchor.getId());
        view.setLayoutParams(params);
        return view;
    }

    public final void show()
    {
        android.content.res.Resources resources = activity.getResources();
        sideBar = new LinearLayout(activity);
        // The strip is 50 dp wide and full height; at a density of 2.0 that is 100 px. Rules 11
        // and 10 pin it to the parent's right and top edges.
        android.widget.RelativeLayout.LayoutParams layoutparams1 = new android.widget.RelativeLayout.LayoutParams((int)TypedValue.applyDimension(1, 50F, resources.getDisplayMetrics()), -1);
        layoutparams1.addRule(11);
        layoutparams1.addRule(10);
        sideBar.setBackgroundColor(resources.getColor(R.color.pubreader_main_color));
        sideBar.setLayoutParams(layoutparams1);
        container.addView(sideBar);
        // Each button goes into buttons before the next one is created, because createButtonBelow
        // places the new button below the last entry. Reordering these steps would change the
        // stacking.
        colorButton = createButton(R.drawable.drawing_select_color);
        colorButton.setOnClickListener(new DrawingOptionListener(this, 1));
        buttons.add(colorButton);
        container.addView(colorButton);
        opacityButton = createButtonBelow(R.drawable.drawing_select_opacity);
        opacityButton.setOnClickListener(new DrawingOptionListener(this, 0));
        buttons.add(opacityButton);
        container.addView(opacityButton);
        thicknessButton = createButtonBelow(R.drawable.drawing_select_thickness);
        thicknessButton.setOnClickListener(new DrawingOptionListener(this, 9));
        buttons.add(thicknessButton);
        container.addView(thicknessButton);
        dashedButton = createButtonBelow(R.drawable.drawing_select_dashed);
        dashedButton.setOnClickListener(new DrawingOptionListener(this, 8));
        buttons.add(dashedButton);
        container.addView(dashedButton);
        arrowButton = createButtonBelow(R.drawable.drawing_select_arrow);
        arrowButton.setOnClickListener(new DrawingOptionListener(this, 7));
        buttons.add(arrowButton);
        container.addView(arrowButton);
        fillButton = createButtonBelow(R.drawable.drawing_select_fill);
        fillButton.setOnClickListener(new DrawingOptionListener(this, 6));
        buttons.add(fillButton);
        container.addView(fillButton);
        textWidthButton = createButtonBelow(R.drawable.drawing_select_text_width);
        textWidthButton.setOnClickListener(new DrawingOptionListener(this, 5));
        buttons.add(textWidthButton);
        container.addView(textWidthButton);
        boldButton = createButtonBelow(R.drawable.drawing_select_bold);
        boldButton.setOnClickListener(new DrawingOptionListener(this, 4));
        buttons.add(boldButton);
        container.addView(boldButton);
        italicButton = createButtonBelow(R.drawable.drawing_select_italic);
        italicButton.setOnClickListener(new DrawingOptionListener(this, 3));
        buttons.add(italicButton);
        container.addView(italicButton);
        underlineButton = createButtonBelow(R.drawable.drawing_select_underline);
        underlineButton.setOnClickListener(new DrawingOptionListener(this, 2));
        buttons.add(underlineButton);
        container.addView(underlineButton);
        // Free drawing is the first tool: colour, opacity and thickness are on and the rest are
        // off.
        updateButtonStates(R.id.action_graphical_free);
    }

    /**
     * Enables exactly the options that apply to the given menu tool id. Highlight and free drawing
     * share one set, and an unknown id leaves every button as it was. The buttons must already
     * exist, so call this only after show().
     */
    public final void updateButtonStates(int toolId)
    {
        switch(toolId)
        {
        default:
            break;

        case R.id.action_graphical_text: 
            colorButton.setEnabled(true);
            opacityButton.setEnabled(true);
            thicknessButton.setEnabled(false);
            dashedButton.setEnabled(false);
            arrowButton.setEnabled(false);
            fillButton.setEnabled(false);
            textWidthButton.setEnabled(true);
            boldButton.setEnabled(true);
            italicButton.setEnabled(true);
            underlineButton.setEnabled(true);
            return;

        case R.id.action_graphical_highlight: 
            colorButton.setEnabled(true);
            opacityButton.setEnabled(true);
            thicknessButton.setEnabled(true);
            dashedButton.setEnabled(false);
            arrowButton.setEnabled(false);
            fillButton.setEnabled(false);
            textWidthButton.setEnabled(false);
            boldButton.setEnabled(false);
            italicButton.setEnabled(false);
            underlineButton.setEnabled(false);
            return;

        case R.id.action_graphical_free: 
            colorButton.setEnabled(true);
            opacityButton.setEnabled(true);
            thicknessButton.setEnabled(true);
            dashedButton.setEnabled(false);
            arrowButton.setEnabled(false);
            fillButton.setEnabled(false);
            textWidthButton.setEnabled(false);
            boldButton.setEnabled(false);
            italicButton.setEnabled(false);
            underlineButton.setEnabled(false);
            return;

        case R.id.action_graphical_line: 
            colorButton.setEnabled(true);
            opacityButton.setEnabled(true);
            thicknessButton.setEnabled(true);
            dashedButton.setEnabled(true);
            arrowButton.setEnabled(true);
            fillButton.setEnabled(false);
            textWidthButton.setEnabled(false);
            boldButton.setEnabled(false);
            italicButton.setEnabled(false);
            underlineButton.setEnabled(false);
            return;

        case R.id.action_graphical_rectangle: 
            colorButton.setEnabled(true);
            opacityButton.setEnabled(true);
            thicknessButton.setEnabled(true);
            dashedButton.setEnabled(true);
            arrowButton.setEnabled(false);
            fillButton.setEnabled(true);
            textWidthButton.setEnabled(false);
            boldButton.setEnabled(false);
            italicButton.setEnabled(false);
            underlineButton.setEnabled(false);
            return;

        case R.id.action_graphical_oval: 
            colorButton.setEnabled(true);
            opacityButton.setEnabled(true);
            thicknessButton.setEnabled(true);
            dashedButton.setEnabled(true);
            arrowButton.setEnabled(false);
            fillButton.setEnabled(true);
            textWidthButton.setEnabled(false);
            boldButton.setEnabled(false);
            italicButton.setEnabled(false);
            underlineButton.setEnabled(false);
            return;
        }
    }

    /**
     * With no comparator, colour and opacity are enabled and every other button starts disabled.
     * Each recognised tool name then enables its extra options, so the result is the union over
     * the array. For example, {"path", "i-text"} enables thickness, text width, bold, italic and
     * underline, while dashed, arrow and fill stay off. Unknown names are ignored, an empty array
     * leaves only the two base buttons, and a null element throws in the string switch.
     */
    public final void applyAvailableTools(String availableTools[])
    {
        if (comparator != null) {
            selectedTools = Arrays.asList(availableTools);
            // Only the pane owning this toolbar refreshes the shared toolbar; the others reset their tools.
            for (ComparatorItem pane : (ArrayList<ComparatorItem>) comparator.panes) {
                if (ownerId.equals(pane.getUuid())) {
                    List tools = pane.getSubtitles();
                    String[] toolArray = new String[tools.size()];
                    // The pane's tool names are copied into a String array of the same size before
                    // being passed on.
                    comparator.annotationToolbar.applyAvailableTools((String[]) tools.toArray(toolArray));
                    continue;
                }
                pane.getMetadata().clearSelection();
            }
            // Returning here leaves this toolbar's own buttons untouched in comparator mode.
            return;
        }
        colorButton.setEnabled(true);
        opacityButton.setEnabled(true);
        thicknessButton.setEnabled(false);
        dashedButton.setEnabled(false);
        arrowButton.setEnabled(false);
        fillButton.setEnabled(false);
        textWidthButton.setEnabled(false);
        boldButton.setEnabled(false);
        italicButton.setEnabled(false);
        underlineButton.setEnabled(false);

        for (String tool : availableTools)
        {
            switch (tool)
            {
            case "lineArrow":
                thicknessButton.setEnabled(true);
                dashedButton.setEnabled(true);
                arrowButton.setEnabled(true);
                break;

            case "circle":
            case "rect":
                thicknessButton.setEnabled(true);
                dashedButton.setEnabled(true);
                fillButton.setEnabled(true);
                break;

            case "i-text":
                textWidthButton.setEnabled(true);
                boldButton.setEnabled(true);
                italicButton.setEnabled(true);
                underlineButton.setEnabled(true);
                break;

            case "path":
                thicknessButton.setEnabled(true);
                break;

            default:
                break;
            }
        }

    }

    /**
     * Needs at least one entry in buttons. Rule 3 (below) uses the id of the last button added,
     * and on an empty list get(-1) would throw.
     */
    public final Button createButtonBelow(int background)
    {
        Button button = createButton(background);
        ((RelativeLayout.LayoutParams)button.getLayoutParams()).addRule(3, ((Button)buttons.get(buttons.size() - 1)).getId());
        return button;
    }

    /**
     * Creates a wrap-content button pinned to the parent's right edge. It gets a freshly generated
     * id so that later BELOW rules can point at it. Margins are 10 dp left and right and 5 dp top
     * and bottom, truncated to whole pixels, so at density 1.5 they become 15 px and 7 px. The
     * caller adds the button to the container.
     */
    public final Button createButton(int background)
    {
        Resources resources = activity.getResources();
        Button button = new Button(activity);
        button.setId(View.generateViewId());
        button.setBackground(resources.getDrawable(background));
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(-2, -2);
        layoutparams.addRule(11);
        int paramInt = (int)TypedValue.applyDimension(1, 10F, resources.getDisplayMetrics());
        int paramInt1 = (int)TypedValue.applyDimension(1, 5F, resources.getDisplayMetrics());
        layoutparams.setMargins(paramInt, paramInt1, paramInt, paramInt1);
        button.setLayoutParams(layoutparams);
        return button;
    }

    public final void hideHint()
    {
        container.removeView(hintView);
        hintView = null;
    }

    /**
     * Reverses show(). It removes the strip and each button from the container and empties buttons
     * so that a later show() starts a fresh list. It then drops any hint view and clears the
     * listener on callbacks.
     */
    public final void removeToolbar()
    {
        container.removeView(sideBar);
        sideBar = null;
        Iterator iterator = buttons.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            Button button = (Button)iterator.next();
            container.removeView(button);
        }
        while(true);
        buttons.clear();
        if(hintView != null)
            hideHint();
        callbacks.clearListener();
    }

}
