/*
 * Declares an empty interface with no methods or constants.
 */
package rendavik.cs.com.rendavik.hlr;

public interface IBaseHlr {
}
