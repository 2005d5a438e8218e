package com.melvaren.lib.common.node;

/** 新建一个空的请求参数。 */
public class NodeFactory {

    public Node create() {
        return new Node();
    }
}
