package com.garralia.sdk.interfaces.feedlist;

/**
 * 绑定广告数据
 * @param <R> 绑定结果的类型
 */
public interface STTAdDataBinder<R> {
    /**
     * The implementation chooses the result type. The listener receives error, exposure and click
     * events.
     */
    R bindAdData(BindParameter bindParameters,STTAdDataListener listener);

}
