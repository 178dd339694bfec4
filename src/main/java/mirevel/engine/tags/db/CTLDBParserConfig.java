/*
 * Registers Digester rules that collect SQL definitions from the control XML and wire them as data
 * sources into para and foreach tags. Each configured pattern opens a scope: a fresh SqlContainer
 * is pushed on a named stack and handed to the object on top of the main stack, then popped when
 * the element ends. Each sql element becomes a Sql added to the current container. Para and
 * foreach elements look their sql attribute up in that container when they begin, so only Sql
 * objects already added by then are found.
 */
package mirevel.engine.tags.db;

import com.google.common.base.Supplier;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.digester.Rule;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.xml.sax.Attributes;

import mirevel.engine.HasProperties;
import mirevel.engine.context.DB;
import mirevel.engine.context.Err;
import mirevel.engine.context.Log;
import mirevel.engine.tags.action.Para;
import mirevel.engine.tags.control.Foreach;
import mirevel.expr.ElementUtil;
import mirevel.parser.DigestParserBuilder;
import mirevel.parser.ParserConfig;

public class CTLDBParserConfig implements ParserConfig {
    /**
     * Element patterns that each open a new SqlContainer scope.
     */
    private final String[] patterns;

    /**
     * Returns null when the name is unknown, after recording an error through Err, so callers must
     * check the result and skip wiring.
     */
    static Sql findSql(SqlContainer sc, String name) {
        final Sql m_sql = sc.getSql(name);
        if (m_sql == null) {
            Err.addError("SQL 没找到对应的SQL NAME  [%s] ", name);
        }
        return m_sql;
    }

    /**
     * Turns each row map into a FOREACH element with one child per key and the value as its text,
     * e.g. {ID="7"} becomes <FOREACH><ID>7</ID></FOREACH>. Values are cast to String, so a
     * non-string value throws ClassCastException.
     */
    static List resultSet2Elemet(List lt) {
        Element element = null;
        List list = new ArrayList();
        Iterator it = lt.iterator();
        while (it.hasNext()) {
            Map map = (Map) (it.next());
            Set<String> keys = map.keySet();
            try {
                element = ElementUtil.create("<FOREACH/>");
            } catch (DocumentException e1) {
                e1.printStackTrace();
            }
            for (String key : keys) {
                Element e = element.addElement(key);
                e.setText((String) map.get(key));
            }
            list.add(element);
        }
        return list;

    }

    public CTLDBParserConfig(String... patterns) {
        this.patterns = patterns;
    }

    /**
     * One rule instance is shared by all the configured patterns.
     */
    static Rule containerRule() {
        return new Rule() {
            public void begin(String namespace, String name, Attributes attributes) throws Exception {
                SqlContainer sqls = new SqlContainer();
                // The named stack, keyed by class name, lets the sql, para and foreach rules find
                // the container without disturbing the main object stack.
                digester.push(SqlContainer.class.getName(), sqls);
                // The object on top of the main stack must implement HasProperties, or the cast
                // fails.
                HasProperties p = (HasProperties) digester.peek();
                p.setInstance(SqlContainer.class, sqls);
            }

            public void end(String namespace, String name) throws Exception {
                // Popping on end lets a nested scope give back the enclosing container.
                digester.pop(SqlContainer.class.getName());
            }
        };
    }

    public void config(DigestParserBuilder b) {
        final Rule rule = containerRule();
        for (String p : patterns) {
            b.pattern(p).addRule(rule);
        }

        // The attributes set properties such as name, the body text is passed to setSql, and the
        // finished Sql is added to the current container.
        b.pattern("*/sql").objectCreate(Sql.class).setProperties().withTextParam().callMethod("setSql")
                .contextSetNext(SqlContainer.class, "addSql");
        // A para without a sql attribute is left untouched. Otherwise the Sql itself becomes the
        // supplier, so its text is rendered again on every call.
        b.pattern("*/para").addRule(new Rule() {
            public void begin(String namespace, String name, Attributes attributes) throws Exception {
                final String sql = attributes.getValue("sql");
                if (sql == null) {
                    return;
                }
                final SqlContainer sc = (SqlContainer) digester.peek(SqlContainer.class.getName());

                final Sql m_sql = findSql(sc, sql);
                if (m_sql == null) {
                    return;
                }
                final Para para = (Para) digester.peek();
                para.setSupplier(m_sql);
            }
        });
        b.pattern("*/foreach").addRule(new Rule() {
            public void begin(String namespace, String name, Attributes attributes) throws Exception {
                final String sql = attributes.getValue("sql");
                if (sql == null) {
                    return;
                }
                final SqlContainer sc = (SqlContainer) digester.peek(SqlContainer.class.getName());
                final Sql m_sql = findSql(sc, sql);
                if (m_sql == null) {
                    return;
                }
                final Foreach foreach = (Foreach) digester.peek();
                // Each get renders the SQL and runs the query. An SQLException is logged and
                // yields null rather than propagating.
                foreach.setSupplier(new Supplier() {
                    public Object get() {
                        final String runsql = m_sql.get();
                        try {
                            return DB.execQueryIterator(runsql);
                        } catch (SQLException e) {
                            Log.error(e, "执行SQL出错:%s", runsql);
                            return null;
                        }
                    }
                   // Shows the referenced SQL name when the supplier is logged.
                   public String toString() {
                       return  "sql=" + sql;
                   }
                });
            }
        });
    }
}
