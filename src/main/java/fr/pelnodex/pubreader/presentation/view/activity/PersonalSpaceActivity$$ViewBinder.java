/*
 * Wires the personal-space activity's views for ButterKnife. bind looks up the toolbar and the two
 * list-switch buttons in the source, stores them in the activity's public fields and attaches a
 * ClickActionListener to each button. unbind clears the same three fields.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.shelf2.ClickActionListener;

public class PersonalSpaceActivity$$ViewBinder<T extends PersonalSpaceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so a layout
    // lacking any of these three views stops the binding.
    view = finder.findRequiredView(source, R.id.personal_space_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.personal_space_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.action_show_slideshow_list, "field 'mSlideshowButton' and method 'onShowSlideshowClick'");
    target.mSlideshowButton = finder.castView(view, R.id.action_show_slideshow_list, "field 'mSlideshowButton'");
    // Each button gets its own index, 0 here and 1 below, together with the target activity.
    view.setOnClickListener(new ClickActionListener(0, target));
    view = finder.findRequiredView(source, R.id.action_show_annotation_list, "field 'mAnnotationListButton' and method 'onShowAnnotationListClick'");
    target.mAnnotationListButton = finder.castView(view, R.id.action_show_annotation_list, "field 'mAnnotationListButton'");
    view.setOnClickListener(new ClickActionListener(1, target));
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mSlideshowButton = null;
    target.mAnnotationListButton = null;
  }
}
