/*
 * A named TypeTokenBase subclass fixing its type argument to List<Object>.
 */
package app.push2;

import java.util.List;

import reflect.TypeTokenBase;

public class ObjectListToken extends TypeTokenBase<List<Object>> {
}
