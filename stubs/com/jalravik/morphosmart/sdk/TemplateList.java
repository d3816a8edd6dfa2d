/*
 * Stand-in for the sensor maker's SDK, which is not to be had here: a sensor that is not plugged in.
 * Only the members that the library calls.
 */
package com.jalravik.morphosmart.sdk;

import java.util.ArrayList;
import java.util.List;

public class TemplateList {
    private final List<Template> templates = new ArrayList<>();

    /**
     * Only a capture on a device fills images, and no device is plugged in.
     */
    public void setActivateFullImageRetrieving(boolean activate) {
    }

    public int getNbTemplate() {
        return templates.size();
    }

    public Template getTemplate(int index) {
        return templates.get(index);
    }

    public void putTemplate(Template template) {
        templates.add(template);
    }

    /**
     * Only a capture on a device fills images, and no device is plugged in.
     */
    public MorphoImage getImage(int index) {
        return null;
    }
}
