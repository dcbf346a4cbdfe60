package runtime.callable

/**
 * Base of the callable hierarchy; call args may be empty or contain nulls.
 */
interface NamedCallable<R> {

    /**
     * 返回当前程序单元的名称。
     *
     * @return 程序单元的名称
     */
    val name: String

    /**
     * 将给定参数应用到程序单元，并返回结果。
     *
     * @param args 参数数组
     * @return 程序单元的执行结果
     */
    fun call(vararg args: Any?): R
}
