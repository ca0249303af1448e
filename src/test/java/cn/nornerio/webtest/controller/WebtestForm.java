/*
 * A plain bean with a name, a count and a list of tags; the webtest controller binds request
 * parameters into it and returns it as the response.
 */
package cn.nornerio.webtest.controller;

import java.util.List;

public class WebtestForm {

    private String name;
    /**
     * A primitive int, so it reads 0 when no count is bound.
     */
    private int count;
    private List<String> tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
