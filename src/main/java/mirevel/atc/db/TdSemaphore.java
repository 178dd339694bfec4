/*
 * Empty class with no fields or methods; TdDBSemaphore extends it.
 */
package mirevel.atc.db;

public class TdSemaphore {

}
