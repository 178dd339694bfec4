/*
 * Serializes Sql definitions back to XML as sql elements with a name attribute and the unrendered
 * template text. A container writes all its entries in order.
 */
package mirevel.engine.tags.db;

import mirevel.ToXML;
import mirevel.annotations.Tag;

public class SqlWriterConfig {
    @Tag("sql")
    public void toXml(Sql sql) {
        ToXML.ATTR("name", sql.getName());
        ToXML.TEXT(sql.getSql());
    }

    public void toXml(SqlContainer c) {
        ToXML.WRITEALL(c.getSqls().values());
    }
}
