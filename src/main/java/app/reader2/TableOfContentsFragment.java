/*
 * Supplies the book's table of contents from the default package of the shared download queue, or
 * null while the queue is not opened.
 */
package app.reader2;

import app.download.AppContainer;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.components.navigation.NavigationTable;

public class TableOfContentsFragment extends NavigationTableFragment
{
	@Override
	public final NavigationTable getTableOfContents2()
	{
		if (AppContainer.downloadQueue.opened)
		{
			return ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getTableOfContents();
		}
		else
		{
			return null;
		}
	}
}
