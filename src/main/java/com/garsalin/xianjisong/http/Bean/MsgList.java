/*
 * Holds system messages in a field declared as a List, which is null until assigned.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.List;

public class MsgList extends Result{
    public List<MsgItem> sys_message_list;
}
