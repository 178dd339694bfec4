/*
 * Wraps each bound invocation in its own database context: seeds a fresh DBUtil and
 * SqlRunnerFactory into Context before the call, rolls back on exception, and closes both
 * afterwards.
 */
package mirevel.engine;

import java.sql.SQLException;

import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;
import javax.sql.DataSource;

import mirevel.context.Context;
import mirevel.db.DBUtil;
import mirevel.db.SqlRunnerFactory;
import mirevel.engine.context.Log;
import mirevel.log.ILog;

@DB
@Interceptor
public class DBInterceptor {
	@AroundInvoke
	public Object log(InvocationContext ic) throws Exception {
		Log.info("交易开始执行，准备数据库执行上下文!");
		//初始数据库
		DataSource ds = Context.getInstance(DataSource.class);
		DBUtil db = new DBUtil(ds, Context.getInstance(ILog.class));
		Context.seed(DBUtil.class, db);
		SqlRunnerFactory runnerFactory = new SqlRunnerFactory();
		
		Context.seed(SqlRunnerFactory.class, runnerFactory);
		try {
			// Seeding must precede proceed so the called code finds these instances in Context.
			Object ret = ic.proceed();
			Log.info("交易正常结束，提交并关闭数据库!");
			return ret;
		} catch (Exception t) {
			Log.error(t,"当前交易执行发生异常,回滚数据库！");
			try {
				db.rollback();
			} catch (SQLException e1) {
				Log.error(e1,"交易异常结束,回滚数据库事务时发生错误！");
			}
			// The original exception is rethrown even when rollback fails; the rollback error is
			// only logged.
			throw t;
		}finally{
			Log.info("关闭数据库......");
			// Each close has its own try, so a failing DBUtil close still lets the runner factory
			// close.
			try {
				db.close();
			} catch (Exception e) {
				Log.error(e, "交易结束时关闭数据库连接发生错误");
			}
			try {
				runnerFactory.close();
			} catch (Exception e) {
				Log.error(e, "交易结束时关闭数据库连接发生错误");
			}
		}
	}
}
