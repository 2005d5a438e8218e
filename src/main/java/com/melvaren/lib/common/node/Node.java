package com.melvaren.lib.common.node;

import com.melvaren.lib.common.http.RequestParams;

/** 同步节点的请求参数 (见 HttpRequest)。 */
public class Node extends RequestParams {

    @Override
    public Node copy() {
        return copyTo(new Node());
    }
}
