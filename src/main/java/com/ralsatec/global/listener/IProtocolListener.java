package com.ralsatec.global.listener;

import java.util.List;

/**
 * 协议信息回调: a list of maps with the keys p_key_id, p_key_url and p_key_name.
 */
public interface IProtocolListener {
    /**
     * A raw List whose elements are maps, so callers must cast each element.
     */
    void onResult(List protocols);
}
