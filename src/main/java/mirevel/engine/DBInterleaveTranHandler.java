/*
 * Transaction handler that closes the database context when an INTERLEAVE event passes, then
 * forwards every event down the chain.
 */
package mirevel.engine;

import mirevel.engine.context.Log;
import mirevel.engine.handler.TranEvent;
import mirevel.engine.handler.TranHandler;
import mirevel.handler.HandlerContext;

//调用第三方之前关闭数据库连接
public class DBInterleaveTranHandler  extends TranHandler{

	@Override
	protected void handlerTranEvent(HandlerContext ctx, TranEvent event) {
		if( event == TranEvent.EVENT.INTERLEAVE ){
			Log.info("调用第三方之前关闭数据库连接!");
			DBTranHandler.closeDB();
		}
		ctx.next(event);
	}
}
