/*
 * Describes one selectable language: display-name string resource, code and culture.
 */
package be.melnenix.djmappbase.language;

import android.support.annotation.StringRes;

public interface IAvailableLanguage {
    @StringRes
    int getNameRessourceId();

    String getCode();

    String getCulture();
}
