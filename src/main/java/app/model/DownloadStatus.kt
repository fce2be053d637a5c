package app.model

enum class DownloadStatus { Data, Install, Finish, Error }
