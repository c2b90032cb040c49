/*
 * A named TypeTokenBase subclass fixing its type argument to List<String>.
 */
package app.push2;

import java.util.List;

import reflect.TypeTokenBase;

public class StringListValueToken extends TypeTokenBase<List<String>> {
}
