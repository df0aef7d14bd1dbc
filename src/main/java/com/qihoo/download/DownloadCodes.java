/*
 * Holds integer codes in two nested classes: ErrorCode for request, server and storage failures,
 * and StatusCode for task lifecycle states and task-level errors. The ranges do not overlap, since
 * every ErrorCode value is below 600 and every StatusCode value is 1000 or above, so one int field
 * can hold either kind without ambiguity. DownloadManager stores taskState as the literals 1, 2
 * and 3 rather than these constants.
 */
package com.qihoo.download;

public class DownloadCodes {
    /**
     * All values in this class are distinct, and ERROR_NO_NETWORK is the only negative one.
     */
    public class ErrorCode {
        /** 请求过快(频率限制) */
        public static final int ERROR_RATE_LIMIT = 468;

        public static final int ERROR_SERVER_BUSY = 189;
        public static final int ERROR_SERVER_REJECTED = 187;
        public static final int ERROR_REQUEST_EXPIRED = 490;
        /** 重定向次数超条数 */
        public static final int ERROR_REDIRECT_LIMIT = 190;
        /** 重定向循环 */
        public static final int ERROR_REDIRECT_LOOP = 191;
        public static final int ERROR_RANGE_INVALID = 192;
        /** 部分内容 */
        public static final int ERROR_PARTIAL_CONTENT = 193;
        /** 内容错乱 */
        public static final int ERROR_CONTENT_MISMATCH = 196;
        /** 长度错乱 */
        public static final int ERROR_LENGTH_MISMATCH = 197;
        /** 校验失败 */
        public static final int ERROR_CHECKSUM = 198;
        /** 签名失败 */
        public static final int ERROR_SIGNATURE = 199;
        /** 非预期的成功响应 (200) */
        public static final int ERROR_OK_UNEXPECTED = 200;


        public static final int ERROR_BAD_REQUEST = 400;
        public static final int ERROR_NOT_ACCEPTABLE = 406;

        /** 需要Content-Length头 */
        public static final int ERROR_LENGTH_REQUIRED = 411;
        /** 先决条件失败 */
        public static final int ERROR_PRECONDITION = 412;

        /**资源暂时不可用*/
        public static final int ERROR_TEMP_UNAVAILABLE = 480;
        /**请求的资源不可获取*/
        public static final int ERROR_GONE = 481;
        /**服务器拒绝下载请求*/
        public static final int ERROR_CANCELED_BY_SERVER = 487;
        public static final int ERROR_NOT_ALLOWED = 488;
        public static final int ERROR_CONFLICT = 489;
        public static final int ERROR_EXPIRED_TOKEN = 491;
        /**请稍后重试*/
        public static final int ERROR_RETRY_LATER = 492;

        /**存储空间已满*/
        public static final int ERROR_STORAGE_FULL = 493;
        /**无效的存储路径*/
        public static final int ERROR_PATH_INVALID = 494;
        /**文件访问权限不足*/
        public static final int ERROR_PERMISSION = 495;
        /**文件为只读状态*/
        public static final int ERROR_READ_ONLY = 496;
        /**磁盘读取错误*/
        public static final int ERROR_DISK_ERROR = 497;
        /**读取数据超时*/
        public static final int ERROR_TIMEOUT_READ = 498;
        /**客户端连接超时*/
        public static final int ERROR_TIMEOUT_CONNECT = 499;

        /** 服务不可用(503) */
        public static final int ERROR_SERVICE_UNAVAILABLE = 503;
        public static final int ERROR_NETWORK_TIMEOUT = 599;

        public static final int ERROR_NO_NETWORK = -2;

    }

    public class StatusCode {
        // Task status
        public static final int TASK_CREATED = 1000;
        /**
         * Lifecycle states are numbered one after another from 1000, so a later state has a larger
         * value. TASK_CANCELLED is a state, while ERROR_CANCELLED is a separate error code.
         */
        public static final int TASK_WAITING = 1001;
        public static final int TASK_RUNNING = 1002;
        public static final int TASK_PAUSED = 1003;
        public static final int TASK_CANCELLED = 1004;
        public static final int TASK_FINISHED = 1005;

        /**
         * Task-level errors start at 2001, apart from the lifecycle block, so a check such as code
         * >= 2001 separates errors from states.
         */
        public static final int ERROR_FILE_IO = 2001;
        public static final int ERROR_NO_SPACE = 2002;
        public static final int ERROR_INVALID_URL = 2003;
        public static final int ERROR_TIMEOUT = 2004;
        public static final int ERROR_VERIFY_FAILED = 2005;
        public static final int ERROR_CANCELLED = 2006;
        public static final int ERROR_UNKNOWN = 2007;
    }
}
