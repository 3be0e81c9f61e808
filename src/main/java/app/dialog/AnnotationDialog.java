/*
 * Shows a four-color palette docked at the bottom of the screen for an existing annotation and
 * writes the chosen color back to storage. onCreate reads the annotation id from the fragment
 * arguments. onCreateView builds the palette and wires the delete and save buttons. onResume loads
 * the annotation and selects its stored color, or dismisses when the id matches nothing. The color
 * is saved by the save and back callbacks, which also dismiss, and by onPause, but only when
 * colorChanged is set for an annotation that was found.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.annotation.ShelfDispatcher;
import app.download.AppContainer;
import app.model.Annotation;
import ean3133091123925.com.bordasnathan.bibliomanuels.R;
import fr.pelnodex.pubreader.presentation.view.activity.BaseActivity;
import fr.pelnodex.pubreader.presentation.view.component.colorpicker.ColorPickerPalette;

import t1.ColorSelectedHandler;

import java.util.Date;
import java.util.Objects;

/**
 * Bottom-anchored color picker for one annotation, identified by the EXTRA_ANNOTATION_ID argument
 * and loaded in onResume.
 */
public class AnnotationDialog extends AnnotationDialogFragment {
    
    // -------------------------------------------------------------------------------------
    // CONSTANTS
    // -------------------------------------------------------------------------------------
    
    public static final int DEFAULT_FLAG = 0;
    
    // -------------------------------------------------------------------------------------
    // FIELDS
    // -------------------------------------------------------------------------------------
    
    public String annotationId;
    /**
     * Inflated in onCreateView; its selectedColor is the value saveAnnotation stores, so the view
     * must exist before any save.
     */
    public ColorPickerPalette colorPalette;
    public Annotation annotation;
    
    /**
     * Set in onResume when no annotation matches the id; it keeps onPause from saving.
     */
    public boolean isNewAnnotation = false;
    /**
     * Read by onPause to decide whether to save; onBackRequested clears it after its own save.
     */
    public boolean colorChanged = false;
    public boolean initialized = false;
    
    @Override
    public final void setDismissListener( ShelfDispatcher dismissListener ) {
        this.dismissListener = dismissListener;
    }
    
    public final void saveAnnotation() {
        // Masking drops the alpha byte, and %06X pads to six upper-case hex digits. An opaque
        // 0xFFD01716 becomes "#D01716", a form Color.parseColor accepts again in onResume.
        String hexColor = String.format( "#%06X", Integer.valueOf( this.colorPalette.selectedColor & 0x00FFFFFF ) );
        
        this.annotation.color = hexColor;
        // Every save stamps modifiedAt with the current time in milliseconds since the epoch.
        this.annotation.modifiedAt = new Date().getTime();
        
        AppContainer.downloadQueue.settingsStore.saveAnnotation( this.annotation );
    }
    
    @Override
    public final void onActivityCreated( final Bundle state ) {
        
        Objects.toString( state );
        super.onActivityCreated( state );
    }
    
    @Override
    public final void onAttach( final Activity activity ) {
        
        super.onAttach( activity );
        Objects.toString( activity );
    }
    
    @Override
    public final void onCreate( final Bundle extras ) {
        
        super.onCreate( extras );
        Objects.toString( extras );
        
        // The arguments bundle is turned into an Intent so the extras can be read by key; only the
        // annotation id is kept.
        final Intent data = BaseActivity.fragmentArgumentsToIntent( this.getArguments() );
        data.getBooleanExtra( "ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_IS_NEW", false );
        this.annotationId = data.getStringExtra( "ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_ANNOTATION_ID" );
    }
    
    @Override
    public final void onCreateOptionsMenu( final Menu menu, final MenuInflater menuInflater ) {
        
    }
    
    @Override
    public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle state ) {
        
        Objects.toString( state );
        
        // The window has no title bar, does not dim the screen behind it and sits at the bottom
        // edge, so the content behind stays undimmed while a color is chosen.
        Window window = this.getDialog().getWindow();
        window.requestFeature( Window.FEATURE_NO_TITLE );
        window.clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
        window.setGravity( Gravity.BOTTOM );
        
        int layoutId = R.layout.annotation_highlight_dialog_layout;
        View rootView = inflater.inflate( layoutId, container, false );
        // Listener type 0 opens the delete confirmation. Type 1 runs onBackRequested, which saves
        // and dismisses.
        rootView.findViewById( R.id.annotation_delete_button ).setOnClickListener( new AnnotationDialogClickListener( AnnotationDialog.this, 0 ) );
        rootView.findViewById( R.id.annotation_save_button ).setOnClickListener( new AnnotationDialogClickListener( AnnotationDialog.this, 1 ) );
        
        // Get Composant Picker
        this.colorPalette = (ColorPickerPalette) rootView.findViewById( R.id.color_picker );
        
        // Apply selected color
        int[] colorPalette = {Color.parseColor( "#d01716" ), Color.parseColor( "#fbc02d" ), Color.parseColor( "#0a7e07" ), Color.parseColor( "#303f9f" )};
        this.colorPalette.setColors( colorPalette );
        // Red is the default selection until onResume applies the stored annotation color.
        this.colorPalette.setSelectedColor( Color.parseColor( "#d01716" ) );
        // The column count comes from an integer resource, so it can differ by device
        // configuration.
        this.colorPalette.setColumnCount( this.getResources().getInteger( R.integer.color_palette_column_count ) );
        
        // Color selected listener
        this.colorPalette.setOnColorSelectedListener( new ColorSelectedHandler( 16, AnnotationDialog.this ) );
        
        return rootView;
    }
    
    // -------------------------------------------------------------------------------------
    // CALLBACKS
    // -------------------------------------------------------------------------------------
    
    @Override
    public final void onSaveRequested() {
        
        // Saves without checking colorChanged and then dismisses; unlike onBackRequested, it
        // leaves colorChanged as it is.
        this.saveAnnotation();
        this.dismiss();
    }
    
    @Override
    public final void onBackRequested() {
        
        this.saveAnnotation();
        // Clearing the flag keeps onPause from saving the same annotation a second time.
        colorChanged = false;
        this.dismiss();
    }
    
    @Override
    public final void onDestroy() {
        
        super.onDestroy();
    }
    
    @Override
    public final void onPause() {
        
        // An annotation that was not found is never saved here, because the annotation field is
        // null in that case.
        if ( colorChanged && !isNewAnnotation ) {
            this.saveAnnotation();
        }
        
        super.onPause();
    }
    
    @Override
    public final void onResume() {
        
        super.onResume();
        
        // Load annotation
        this.annotation = AppContainer.cacheIndex.findAnnotation( AnnotationDialog.this.annotationId );
        AppContainer.cacheIndex.findAnnotation( AnnotationDialog.this.annotationId );
        
        // A missing annotation closes the dialog at once. A found one must hold a color string
        // that Color.parseColor accepts, such as the #RRGGBB written by saveAnnotation.
        if ( AnnotationDialog.this.annotation == null ) {
            AnnotationDialog.this.isNewAnnotation = true;
            this.dismiss();
        }
        else {
            // Set selected color
            colorPalette.setSelectedColor( Color.parseColor( annotation.color ) );
        }
        
        // Set on every resume, whether or not the annotation was found.
        AnnotationDialog.this.initialized = true;
    }
    
    @Override
    public final void onConfigurationChanged( final Configuration newConfig ) {
        Objects.toString( newConfig );
        super.onConfigurationChanged( newConfig );
    }
}
