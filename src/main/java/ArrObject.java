public class ArrObject implements Cloneable {

    public String strName;       // name of array element
    public boolean bFlag;        // boolean associated with value
    public String strValue;      // value associated with name


    // Constructor
    public ArrObject() {
        // Start with empty strings, not null, so getString can compare names without a null check.
        bFlag     = false;
        strName  = "";
        strValue = "";
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
