/*
 * Plugs database support into the engine. Before configuration it appends two database transaction
 * handler classes to the prototype context's tranHandler list. When the control parser is
 * configured, it installs the SQL rules, opening a SqlContainer scope at application,
 * application/transaction and any function element.
 */
package mirevel.engine.tags.db;

import java.util.List;

import mirevel.annotations.BeforeConfig;
import mirevel.context.Context;
import mirevel.core.DynObject;
import mirevel.engine.DBInterleaveTranHandler;
import mirevel.engine.DBTranHandler;
import mirevel.engine.TpelModule;
import mirevel.engine.context.Log;
import mirevel.parser.DigestParserBuilder;

public class TdDBModule {
    @BeforeConfig
    public void buildParser() {
        DynObject dynObj = Context.getPrototype();
        // The cast is unchecked, and the list stored under tranHandler must already exist and
        // accept additions.
        List<Class> cs = (List) dynObj.getInstance("tranHandler");
        cs.add(DBTranHandler.class);
        cs.add(DBInterleaveTranHandler.class);
        Log.info("配置数据库相关的交易拦截器!");
    }

    @TpelModule.ConfigCTLParser
    public void ctldb(DigestParserBuilder builder) {
        builder.config(new CTLDBParserConfig("application",
                "application/transaction", "*/function"));
    }
}
