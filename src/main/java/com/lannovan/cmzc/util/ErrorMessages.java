/*
 * Maps a numeric result code from the server to a Chinese message for display; 0 means success, -1
 * a busy system, and any code not listed yields the unknown-error text.
 */
package com.lannovan.cmzc.util;

public class ErrorMessages {
	public static String getMessage(int code){
		// Default returned for every code without a case, including negative codes other than -1.
		String msg = "未知错误";
		switch (code) {
		case 10101:
			msg = "参数错误";
			break;
		case 10102:
			msg = "用户名不正确";
			break;
		case 10103:
			msg = "请求中获取到密码或密码与确认密码不同";
			break;
		case 10104:
			msg = "请输入正确的手机号";
			break;
		case 10105:
			msg = "验证码错误";
			break;
		case 10106:
			msg = "确认密码与密码不相同";
			break;
		case 10110:
			msg = "用户不存在";
			break;
		case 10111:
			msg = "银行卡ID错误";
			break;
		case 10112:
			msg = "提现金额最低为50";
			break;
		case 10113:
			msg = "交易密码错误";
			break;
		case 10114:
			msg = "短信验证码错误";
			break;
		case 10115:
			msg = "当前优惠券不存在";
			break;
		case 10116:
			msg = "当前优惠券已经被使用";
			break;
		case 10117:
			msg = "当前优惠券已过期";
			break;
		case 10120:
			msg = "服务器错误";
			break;
		case 10121:
			msg = "优惠券类型错误";
			break;
		// Several codes share the same text, such as the product ID error for 10201, 10301, 10401
		// and 10701, so the message alone does not identify the code.
		case 10201:
			msg = "产品ID错误";
			break;
		case 10301:
			msg = "产品ID错误";
			break;
		case 10401:
			msg = "产品ID错误";
			break;
		case 10402:
			msg = "分析师ID错误";
			break;
		case 10403:
			msg = "内容不能为空";
			break;
		case 10420:
			msg = "服务器处理程序失败";
			break;
		case 10601:
			msg = "授权的用户不存在";
			break;
		case 10602:
			msg = "问题ID错误";
			break;
		case 10603:
			msg = "内容不能为空";
			break;
		case 10604:
			msg = "内容不能为空";
			break;
		case 10701:
			msg = "产品ID错误";
			break;
		case 10702:
			msg = "分析师不存在";
			break;
		case 10801:
			msg = "手机号不正确";
			break;
		case 10820:
			msg = "服务器错误";
			break;
		// Codes from 20100 upward cover buying, selling, frozen amounts and the watchlist, with
		// 20190 rejecting orders outside trading hours.
		case 20100:
			msg = "不合法的参数";
			break;
			case 20101:
			msg = "冻结新经板金额异常";
			break;
			case 20102:
			msg = "增加冻结金额异常";
			break;
			case 20103:
			msg = "插入买入异常";
			break;
			case 20104:
			msg = "更新持有产品异常";
			break;
			case 20105:
			msg = "插入卖出异常";
			break;
			case 20106:
			msg = "解冻新经板金额异常";
			break;
			case 20107:
			msg = "解冻金额异常";
			break;
			case 20108:
			msg = "更新持有产品异常";
			break;
			case 20109:
			msg = "更新持有产品异常";
			break;
			case 20110:
				msg = "添加自选异常";
				break;
			case 20190:
				msg = "非交易时间，不接受委托";
				break;
			case 0:
				msg = "请求成功";
				break;
			case -1:
				msg = "系统繁忙";
				break;
		}
		return msg;
	}
}
