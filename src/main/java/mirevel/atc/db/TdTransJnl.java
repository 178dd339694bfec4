/*
 * Empty class declaring no fields or methods of its own.
 */
package mirevel.atc.db;

public class TdTransJnl {

}
