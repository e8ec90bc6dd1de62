/*
 * Extends the JPush JCommonService without adding any behaviour of its own.
 */
package com.selbelor.anhydrous.employee.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
