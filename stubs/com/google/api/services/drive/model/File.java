// Small working replacement for the Google Drive v3 file metadata (see Drive): the fields the
// app sets and reads, kept as JSON through google-http-client's GenericJson.
package com.google.api.services.drive.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Only six of the real class's fields are typed, and description can be set but not read back.
 */
public final class File extends GenericJson {
    @Key private String id;
    @Key private String name;
    @Key private String mimeType;
    @Key private String description;
    @Key private List<String> parents;
    @Key private Boolean trashed;

    public String getId() {
        return id;
    }

    public File setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public File setName(String name) {
        this.name = name;
        return this;
    }

    public String getMimeType() {
        return mimeType;
    }

    public File setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public File setDescription(String description) {
        this.description = description;
        return this;
    }

    public List<String> getParents() {
        return parents;
    }

    public File setParents(List<String> parents) {
        this.parents = parents;
        return this;
    }

    public Boolean getTrashed() {
        return trashed;
    }
}
