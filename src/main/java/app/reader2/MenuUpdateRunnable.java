/*
 * Performs one of four menu or page actions on an ArticleFragment, chosen by kind. Kinds 0 and 1
 * pass a script that opens the article to the left or right to fontSizeController.t. Kind 2 fades
 * the zoom controls out. Any other kind refreshes the options menu and the zoom controls for the
 * current article.
 */
package app.reader2;

import android.text.TextUtils;

import app.di.AuthSession;
import app.download.AppContainer;
import app.model.User;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public final class MenuUpdateRunnable
    implements Runnable
{

    public final int kind;
    public final ArticleFragment fragment;

    public MenuUpdateRunnable(ArticleFragment articlefragment, int i)
    {
        kind = i;
        fragment = articlefragment;
    }

    @Override
    public final void run()
    {
        ArticleFragment articlefragment;
        articlefragment = fragment;
        switch(kind)
        {
        case 0:
            articlefragment.fontSizeController.t("ReadiumSDK.article.openArticleLeft();");
            return;
        case 1:
            articlefragment.fontSizeController.t("ReadiumSDK.article.openArticleRight();");
            return;
        case 2:
            try
            {
                if(articlefragment.zoomControls != null)
                {
                    // The fade runs to alpha 0 and hands its end handling to a
                    // FadeAnimatorListener. Any exception is printed and swallowed.
                    articlefragment.zoomControls.animate().alpha(0.0F).setListener(new FadeAnimatorListener(articlefragment, 0));
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            return;
        default:
            break;
        }
        User user = AppContainer.config.loadUserData(AuthSession.instance.getAuthenticatedAccountName());
        // flag1 decides whether the font-size items and zoom controls show. It is true only when
        // there is no graphical content, and with MobiDYS enabled it also needs readerModel.u to
        // return false, since ^ true negates the result. For example, no graphical content,
        // MobiDYS on and u returning true give false, which hides both font-size items and the
        // zoom controls.
        boolean flag = !articlefragment.hasGraphicalContent();
        boolean flag1 = flag;
        if(flag)
        {
            flag1 = flag;
            if(user.enableMobiDYS)
                flag1 = articlefragment.readerModel.u(articlefragment.getContext()) ^ true;
        }
        // Each findItem result is checked before use because the menu may lack that item.
        if(articlefragment.optionsMenu.findItem(R.id.action_font_size_up) != null && articlefragment.optionsMenu.findItem(R.id.action_font_size_down) != null)
        {
            articlefragment.optionsMenu.findItem(R.id.action_font_size_up).setVisible(flag1);
            articlefragment.optionsMenu.findItem(R.id.action_font_size_down).setVisible(flag1);
        }
        if(articlefragment.isTablet && articlefragment.hasGraphicalContent())
        {
            com.google.gson.internal.f_2 controller = articlefragment.fontSizeController;
            String s;
            if(TextUtils.isEmpty(articlefragment.slideId))
                s = articlefragment.idRef;
            else
                s = articlefragment.slideId;
            // Uses slideId, or idRef when slideId is empty. Backslashes are doubled before single
            // quotes are escaped so the id stays inside the quoted script literal; for example,
            // a'b becomes a\'b. Doing the steps in the other order would double the backslash
            // added for the quote.
            controller.t((new StringBuilder("ReadiumSDK.graphicalAnnotations.setupManForArticle('")).append(String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'")).append("');").toString());
        }
        if(articlefragment.optionsMenu.findItem(R.id.action_graphical_annotation) != null)
            articlefragment.optionsMenu.findItem(R.id.action_graphical_annotation).setVisible(articlefragment.isTablet && articlefragment.hasGraphicalContent());
        if(articlefragment.optionsMenu.findItem(R.id.action_toggle_graphical_annotation) != null)
            articlefragment.optionsMenu.findItem(R.id.action_toggle_graphical_annotation).setVisible(articlefragment.isTablet && articlefragment.hasGraphicalContent());
        if(articlefragment.optionsMenu.findItem(R.id.action_add_to_slideshow) != null)
            articlefragment.optionsMenu.findItem(R.id.action_add_to_slideshow).setEnabled(true);
        if(articlefragment.optionsMenu.findItem(R.id.action_add_bookmark) != null)
            articlefragment.optionsMenu.findItem(R.id.action_add_bookmark).setVisible(false);
        if(articlefragment.optionsMenu.findItem(R.id.action_search) != null)
            articlefragment.optionsMenu.findItem(R.id.action_search).setVisible(false);
        // Visibility 0 is VISIBLE and 8 is GONE. The controls show only in an embedded fragment
        // whose font-size items are shown.
        if(flag1 && articlefragment.isEmbedded)
        {
            articlefragment.zoomControls.setVisibility(0);
            return;
        } else
        {
            articlefragment.zoomControls.setVisibility(8);
            return;
        }
    }
}
