package com.torvolix.zsrm.activity;

public class CommentListActivity {
}
