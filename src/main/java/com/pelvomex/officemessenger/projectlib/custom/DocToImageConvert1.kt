package com.pelvomex.officemessenger.projectlib.custom

class DocToImageConvert1 {
}
