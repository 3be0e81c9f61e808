/*
 * Contract for an item in the comparator activity: an identifier, subtitles, annotation controls,
 * attachment to the activity and a toolbar touch listener, plus load and release steps.
 */
package app.reader2;

import fr.pelnodex.pubreader.presentation.view.activity.ComparatorActivity;

import reader.bridge.AnnotationControls;

import java.util.List;
import java.util.UUID;

public interface ComparatorItem
{
	UUID getUuid();
	
	List getSubtitles();
	
	void attachActivity(ComparatorActivity activity);
	
	void attachToolbar(android.view.View.OnTouchListener toolbar);
	
	AnnotationControls getMetadata();
	
	void load();
	
	void release();
}
