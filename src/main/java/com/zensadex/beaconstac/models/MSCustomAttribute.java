package com.zensadex.beaconstac.models;

/**
 * The MSCustomAttribute class represents a unique custom attribute and stores all the information related
 * to that particular custom attribute.
 */
public class MSCustomAttribute {

    /**
     * Attribute types. They decide which group of comparison constants below applies.
     */
    public static final int CUSTOM_ATTRIBUTE_NUMERIC = 1;
    public static final int CUSTOM_ATTRIBUTE_TIME = 2;
    public static final int CUSTOM_ATTRIBUTE_STRING = 3;

    /**
     * Numeric comparisons, 1 to 5.
     */
    public static final int LESS_THAN = 1;
    public static final int LESS_THAN_EQUAL_TO = 2;
    public static final int GREATER_THAN = 3;
    public static final int GREATER_THAN_EQUAL_TO = 4;
    public static final int EQUAL_TO = 5;

    /**
     * Time comparisons. These reuse the values 1 and 2, the same as LESS_THAN and
     * LESS_THAN_EQUAL_TO.
     */
    public static final int BEFORE = 1;
    public static final int AFTER = 2;

    /**
     * String comparisons, 1 to 4 across this group and the next. An int compared against these
     * constants only has meaning together with attributeType, since 1 is also LESS_THAN and
     * BEFORE.
     */
    public static final int MATCHES = 1;
    public static final int NOT_MATCHES = 2;

    public static final int CONTAINS = 3;
    public static final int NOT_CONTAINS = 4;

    private int attributeType;
    private String name;
    private int operand;
    private int operator;
    private String value;

    /**
     * Getting the type of attribute
     * It can be any of the 3 values
     * CUSTOM_ATTRIBUTE_NUMERIC = 1;
     * CUSTOM_ATTRIBUTE_TIME = 2;
     * CUSTOM_ATTRIBUTE_STRING = 3;
     *
     * @return Attribute type in integer
     */
    public int getAttributeType() {
        return attributeType;
    }

    /**
     * Getting the name of the attribute
     *
     * @return Name of the attribute
     */
    public String getName() {
        return name;
    }

    /**
     * Getting the current operand of the attribute
     *
     * @return Operand of the attribute
     */
    public int getOperand() {
        return operand;
    }

    /**
     * Getting the operator of the attribute
     *
     * @return Operator of the attribute
     */
    public int getOperator() {
        return operator;
    }

    /**
     * Getting the value of the attribute
     *
     * @return Value of the attribute in string
     */
    public String getValue() {
        return value;
    }

    /**
     * Setting the type of attribute
     * It can be any of the 3 values
     * CUSTOM_ATTRIBUTE_NUMERIC = 1;
     * CUSTOM_ATTRIBUTE_TIME = 2;
     * CUSTOM_ATTRIBUTE_STRING = 3;
     *
     * @param attributeType Type of attribute in integer
     */
    public void setAttributeType(int attributeType) {
        this.attributeType = attributeType;
    }

    /**
     * Setting the name of the attribute
     *
     * @param name Name of the attribute
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Setting the operand of the attribute
     *
     * @param operand Operand of the attribute
     */
    public void setOperand(int operand) {
        this.operand = operand;
    }

    /**
     * Setting the operator of the attribute
     *
     * @param operator Operator of the attribute
     */
    public void setOperator(int operator) {
        this.operator = operator;
    }

    /**
     * Setting the value of the attribute
     *
     * @param value Value of the attribute
     */
    public void setValue(String value) {
        this.value = value;
    }
}
