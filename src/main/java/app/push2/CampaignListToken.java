/*
 * A named TypeTokenBase subclass fixing its type argument to List<Campaign>.
 */
package app.push2;

import java.util.List;

import model.Campaign;
import reflect.TypeTokenBase;

public class CampaignListToken extends TypeTokenBase<List<Campaign>> {
}
