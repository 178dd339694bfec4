/*
 * Transaction handler lifecycle for the database context: handleTranStart seeds a fresh DBUtil and
 * SqlRunnerFactory into Context, and both handleTranEnd and handleException end by calling
 * closeDB, the latter after a rollback through the engine DB facade.
 */
package mirevel.engine;

import java.sql.SQLException;

import javax.sql.DataSource;

import mirevel.context.Context;
import mirevel.db.DBUtil;
import mirevel.db.SqlRunnerFactory;
import mirevel.engine.context.Log;
import mirevel.engine.handler.TranHandler;
import mirevel.log.ILog;

//执行业务数据库事务
public class DBTranHandler  extends TranHandler{
	@Override
	protected void handleException(Exception e) {
		Log.error(e,"当前交易执行发生异常,回滚数据库！");
		try {
			mirevel.engine.context.DB.rollback();
		} catch (SQLException e1) {
			Log.error(e1,"交易异常结束,回滚数据库事务时发生错误！");
			// The finally block still runs closeDB after this return.
			return;
		}finally{
			closeDB();
		}
	}
	
	@Override
	protected void handleTranEnd(){
		Log.info("交易正常结束，提交并关闭数据库!");
		closeDB();
	}
	@Override
	protected void handleTranStart() {
		Log.info("交易开始执行，准备数据库执行上下文!");
		//初始数据库
		DataSource ds = Context.getInstance(DataSource.class);
		DBUtil db = new DBUtil(ds, Context.getInstance(ILog.class));
		Context.seed(DBUtil.class, db);
		SqlRunnerFactory runnerFactory = new SqlRunnerFactory();
		
		Context.seed(SqlRunnerFactory.class, runnerFactory);
	}
	
	/**
	 * Looks both instances up in Context and closes each in its own try, so a failure with one
	 * does not skip the other; DBInterleaveTranHandler also calls this.
	 */
	public static void closeDB(){
		Log.info("关闭数据库......");
		try {
			DBUtil db = Context.getInstance(DBUtil.class);
			db.close();
		} catch (Exception e) {
			Log.error(e, "交易结束时关闭数据库连接发生错误");
		}
		try {
			SqlRunnerFactory runnerFactory = Context.getInstance(SqlRunnerFactory.class);
			runnerFactory.close();
		} catch (Exception e) {
			Log.error(e, "交易结束时关闭数据库连接发生错误");
		}
	}
}
