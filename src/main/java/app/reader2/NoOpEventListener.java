/*
 * Implements every AnnotationCallbacks method with no effect, for use where a callbacks object is
 * required but its events are to be ignored.
 */
package app.reader2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class NoOpEventListener
  implements AnnotationCallbacks
{
  @Override
  public final void onAnnotationRemoved(String paramString) {}
  
  @Override
  public final void onAnnotationUpdated(String paramString1, String paramString2, String paramString3, List paramList1, List paramList2) {}
  
  @Override
  public final void onAnnotationsFetched(String paramString, ArrayList paramArrayList, String paramString1)
  {
    // Objects.toString on the list only builds a string that is thrown away; nothing is stored or
    // forwarded, and a null list is accepted.
    Objects.toString(paramArrayList);
  }
  
  @Override
  public final void onAnnotationsLoaded(ArrayList paramArrayList)
  {
    Objects.toString(paramArrayList);
  }
  
  @Override
  public final void onError(String paramString) {}
  
  @Override
  public final void onHighlightsAdded(String paramString, List paramList1, List paramList2) {}
  
  @Override
  public final void onNavigate(String paramString1, String paramString2) {}
  
  @Override
  public final void onNoteAdded(String paramString1, String paramString2, List paramList1, List paramList2) {}
  
  @Override
  public final void onPageLoaded(String paramString) {}
  
  @Override
  public final void onReady() {}
  
  /**
   * As in the other handlers, the arguments are read but no state changes.
   */
  @Override
  public final void onSelectionAnnotationsChanged(String paramString1, boolean paramBoolean, ArrayList paramArrayList, String paramString2, List paramList1, List paramList2)
  {
    Objects.toString(paramArrayList);
  }
  
  @Override
  public final void onTextAnnotationAdded(String paramString1, String paramString2, List paramList1, List paramList2) {}
}
