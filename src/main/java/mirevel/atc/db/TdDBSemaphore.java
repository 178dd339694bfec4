/*
 * Empty subclass of TdSemaphore; it adds no fields or methods.
 */
package mirevel.atc.db;

public class TdDBSemaphore extends TdSemaphore{

}
