/*
 * Wraps a list under the JSON key annotations, so Gson can read a response whose body is an object
 * rather than a bare array. The list stays null when the key is absent. The getter and setter hand
 * over the list reference itself.
 */
package fr.pelnodex.pubreader.data.entity;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AnnotationEntityWebResponse {

    @SerializedName("annotations")
    private List<AnnotationEntityWeb> annotationEntityWebList;

    public AnnotationEntityWebResponse() {

    }

    public List<AnnotationEntityWeb> getAnnotationEntityWebList() {

        return annotationEntityWebList;
    }

    public void setAnnotationEntityWebList (List<AnnotationEntityWeb> annotationEntityWebList) {
        this.annotationEntityWebList = annotationEntityWebList;
    }

    public AnnotationEntityWebResponse(List<AnnotationEntityWeb> annotationEntityWebList ) {
        this.annotationEntityWebList = annotationEntityWebList;
    }

}
