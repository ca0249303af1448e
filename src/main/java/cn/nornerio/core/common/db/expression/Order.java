/*
 * Holds a property name and a sort direction string. asc and desc fill in the ASC or DESC
 * constant, while the public constructor and setOrder store any string as given. toString prints,
 * for example, {name DESC}.
 */
package cn.nornerio.core.common.db.expression;

import cn.nornerio.common.annotation.KeepPublic;

@KeepPublic
public class Order {

    public static final String ASC = "ASC";
    public static final String DESC = "DESC";
    private String property;
    private String direction;

    public Order(String property, String direction) {
        this.property = property;
        this.direction = direction;
    }

    public static Order asc(String property) {
        return new Order(property, ASC);
    }

    public static Order desc(String property) {
        return new Order(property, DESC);
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    /**
     * getOrder and setOrder read and write the direction field.
     */
    public String getOrder() {
        return direction;
    }

    public void setOrder(String direction) {
        this.direction = direction;
    }

    @Override
    public String toString() {
        return new StringBuilder("{").append(property).append(" ").append(direction).append('}').toString();
    }
}
