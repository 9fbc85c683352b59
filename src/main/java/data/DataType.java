/*
 * Codes for numeric value kinds, plus named true and false update flags.
 */
package data;

public interface DataType {

    int IntType = 0;
    int FloatType = 1;
    int DoubleType = 2;
    boolean updateData = true;
    boolean updateDataNot = false;
}
